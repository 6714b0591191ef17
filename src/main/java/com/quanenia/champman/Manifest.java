/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.quanenia.champman;

public final class Manifest {
	public final static class permission {
		public static final String C2D_MESSAGE = "com.quanenia.champman.permission.C2D_MESSAGE";
	}
}
