/*
 * Combines Closeables: zero closes nothing, and append yields one whose close closes its first
 * argument and then its second.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.ClosableMonoid;

import java.io.Closeable;
import java.io.IOException;

public class ClosableMonoidImpl
	implements ClosableMonoid
{
	public ClosableMonoidImpl(){}

	@Override
	public Closeable zero(){
		return new Closeable(){

			@Override
			public void close() throws IOException{
			}

		};
	}

	@Override
	public Closeable append(final Closeable _x, final Closeable _y){
		return new Closeable(){

			@Override
			public void close() throws IOException{
				// _y is closed even if _x.close() throws.
				try {
					_x.close();
				} finally {
					// If both closes throw, the exception from _y propagates and the one from _x
					// is lost.
					_y.close();
				}
			}

		};
	}
}
