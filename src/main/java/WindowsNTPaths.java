import java.io.File;

class WindowsNTPaths extends AbstractPaths {
	@SuppressWarnings("unused")
	private WindowsNTPaths() {
	}

	public WindowsNTPaths(String aInstallationPath) {
		super();
		setInstallPath(aInstallationPath);

		sEtcPath = new StringBuffer(String.valueOf(getInstallPath())).append(File.separator).append("etc").toString();
		sTmpPath = new StringBuffer(String.valueOf(getInstallPath())).append(File.separator).append("tmp").toString();
		sBackupPath = new StringBuffer(String.valueOf(sEtcPath)).append(File.separator).append("userV32").toString();
		sOriginalPath = new StringBuffer(String.valueOf(sEtcPath)).append(File.separator).append("ldapV32").toString();
		sTargetPath = sEtcPath;
		// Change and error logs share the tmp directory.
		sChangeLogPath = sTmpPath;
		sErrorLogPath = sTmpPath;
	}
}
