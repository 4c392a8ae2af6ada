/*
 * Document output stream whose size can be changed after construction; the writer listener sets it
 * to the number of bytes it wrote straight into the file.
 */
package com.dranetor.jakarta.rpoifs;

import org.apache.poi.poifs.filesystem.DocumentOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class RandomAccessDocumentOutputStream  extends DocumentOutputStream{
	
	RandomAccessDocumentOutputStream( OutputStream stream, int size){
		super(stream,size);
	}
	
	@Override
	protected void a(int offset, byte data) throws IOException{
		super.a(offset, data);
	}
	
	public void setSize(int newSize){
		a = newSize;
	}
}
