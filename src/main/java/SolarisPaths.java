import java.io.File;

class SolarisPaths extends AbstractPaths {
	@SuppressWarnings("unused")
	private SolarisPaths() {
	}

	public SolarisPaths(String aInstallationPath) {
		super();
		setInstallPath(aInstallationPath);

		// The relative part uses "/" while the joint uses File.separator; Solaris accepts both.
		// Backup and original paths derive from sEtcPath, so it must be set first.
		sEtcPath = new StringBuffer(String.valueOf(getInstallPath())).append(File.separator).append("opt/IBMldaps/etc").toString();
		sTmpPath = new StringBuffer(String.valueOf(getInstallPath())).append(File.separator).append("tmp").toString();
		sBackupPath = new StringBuffer(String.valueOf(sEtcPath)).append(File.separator).append("userV32").toString();
		sOriginalPath = new StringBuffer(String.valueOf(sEtcPath)).append(File.separator).append("ldapV32").toString();
		sTargetPath = sEtcPath;
		// Change and error logs share the tmp directory.
		sChangeLogPath = sTmpPath;
		sErrorLogPath = sTmpPath;
	}
}
