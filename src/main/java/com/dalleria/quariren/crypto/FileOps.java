/*
 * Static helpers that each build a fresh CertSigner for one call, plus a flat directory delete
 * that reports failure with negative codes.
 */
package com.dalleria.quariren.crypto;

import java.io.File;
import java.io.IOException;

public final class FileOps
{
	public static int sign(String path, byte[] ver, byte[] hash) throws CertParseException, IOException
	{
		CertSigner cs = new CertSigner();
		
		LogUtil.logDebug(StringTableY.get(""));
		
		LogUtil.logDebug(StringTableY.get(""));
				
		return cs.wrapAndStore(path, ver, hash);
	}
	
	/**
	 * Calls File.delete once per entry without recursing, so a non-empty subdirectory makes it
	 * return -300 at once, leaving the remaining entries in place. It returns -301 when the folder
	 * cannot be listed or removed, and 0 on success.
	 */
	public static int deleteDirectory(String path)
	{
		File folder = new File(path);
		
		String[] flist = folder.list();
		
		if( flist == null ) return -301;
		
		for( int i=0; i < flist.length; i++ )
		{
			File del = new File(path + "" + flist[i]);
			
			if( !del.delete() ) return -300;
		}
		
		if( !folder.delete() ) return -301;
		
		return 0;
	}

	public static int signData(String path, byte[] hash) throws CertParseException, IOException
	{		
		CertSigner cs = new CertSigner();
				
		return cs.verifyKeyFile(path, hash);
	}
}
