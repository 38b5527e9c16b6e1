/*
 * Derives an AIX directory layout from an install root, pointing etc, tmp, backup, original,
 * target and log paths beneath it.
 */
import java.io.File;

class AIXPaths extends AbstractPaths
{
	@SuppressWarnings("unused")
	private AIXPaths()
	{
		// The use of this private constructor is not allowed.
	}

	public AIXPaths( String sInstallPath )
	{
		setInstallPath( sInstallPath );
		// Assigned directly to the shared static fields, bypassing normalizePath.
		sEtcPath = getInstallPath() + File.separator + "usr/ldap/etc";
					

		sTmpPath = getInstallPath() + File.separator + "tmp";
		sBackupPath = sEtcPath
				+ File.separator
				+ "userV32";
		sOriginalPath = sEtcPath
				+ File.separator
				+ "ldapV32";
		sTargetPath = sEtcPath;
		sChangeLogPath = sTmpPath;
		sErrorLogPath = sTmpPath;
	}
}
