/*
 * Derives a fixed directory layout from an install root: an etc tree with backup and original
 * subfolders, plus a tmp folder for logs.
 */
import java.io.File;

class SolarisPaths extends AbstractPaths {
	@SuppressWarnings("unused")
	private SolarisPaths() {
	}

	/**
	 * With the no-argument constructor private, each instance is built from an install path.
	 */
	public SolarisPaths(String aInstallationPath) {
		super();
		setInstallPath(aInstallationPath);

		// Fragments contain '/' while File.separator joins them.
		sEtcPath = getInstallPath() + File.separator + "opt/IBMldaps/etc";
		sTmpPath = getInstallPath() + File.separator + "tmp";
		sBackupPath = sEtcPath + File.separator + "userV32";
		sOriginalPath = sEtcPath + File.separator + "ldapV32";
		sTargetPath = sEtcPath;
		sChangeLogPath = sTmpPath;
		sErrorLogPath = sTmpPath;
	}
}
