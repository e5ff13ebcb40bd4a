/*
 * Accepts only file names ending in ".amr", case-sensitively and regardless of directory.
 */
package com.pelsazo.ssx.util;

import java.io.File;
import java.io.FilenameFilter;

public class MusicFilter implements FilenameFilter{
	
	@Override
	public boolean accept(File dir, String filename) {
		return (filename.endsWith(".amr"));
	}

}
