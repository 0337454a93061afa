/*
 * Pairs a count of bytes written with a total size, both public ints.
 */
package com.pelvano.libs.business;

public class ProgressData {
	public int bytesWritten;
	public int totalSize;

	public ProgressData(int bytesWritten, int totalSize) {
		this.bytesWritten = bytesWritten;
		this.totalSize = totalSize;
	}
}
