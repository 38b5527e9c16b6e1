/*
 * Derives the directory layout from an install root: etc directly below it with backup and
 * original subfolders, and tmp for both logs.
 */
import java.io.File;

class WindowsNTPaths extends AbstractPaths {
	@SuppressWarnings("unused")
	private WindowsNTPaths() {
	}

	public WindowsNTPaths(String aInstallationPath) {
		super();
		setInstallPath(aInstallationPath);

		sEtcPath = getInstallPath() + File.separator + "etc";
		sTmpPath = getInstallPath() + File.separator + "tmp";
		// Built from sEtcPath, so both are set after it.
		sBackupPath = sEtcPath + File.separator + "userV32";
		sOriginalPath = sEtcPath + File.separator + "ldapV32";
		sTargetPath = sEtcPath;
		sChangeLogPath = sTmpPath;
		sErrorLogPath = sTmpPath;
	}
}
