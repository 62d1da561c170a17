/*
 * Rebuilds a byte stream from a source byte stream and a diff given as marker bytes plus value
 * bytes. Markers decoded by the mapper are applied in order, each consuming count bytes from
 * source, from values or from both. Written bytes go to out, and running short of input raises
 * InvalidDiffException.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.DiffApplicatorCore;
import com.solroren.swe.diffpatcher.contracts.InvalidDiffException;
import com.solroren.swe.diffpatcher.contracts.Marker;
import com.solroren.swe.diffpatcher.contracts.MarkersIteratorMapper;
import com.solroren.swe.diffpatcher.contracts.Output;

import java.util.Iterator;

public class DiffApplicatorCoreImpl
	implements DiffApplicatorCore
{
	private final MarkersIteratorMapper _markersIteratorMapper;

	public DiffApplicatorCoreImpl(MarkersIteratorMapper markersIteratorMapper)
	{
		_markersIteratorMapper = markersIteratorMapper;
	}

	public void applyDiff(
		Output out,
		Iterator<Byte> sourceBytesIterator,
		Iterator<Byte> diffMarkersBytesIterator,
		Iterator<Byte> diffValuesBytesIterator)
		throws InvalidDiffException
	{
		Iterator<Marker> markers = _markersIteratorMapper.map( diffMarkersBytesIterator );

		// Example: source ABCD, values XY and markers Skip 1, Replace 1, Remove 1, Add 1 give A,
		// then X (B dropped), then C dropped, then Y; the tail loop adds D, so the output is AXYD.
		while ( markers.hasNext() )
		{
			Marker marker = markers.next();
			long markerCount = marker.getCount();
			switch ( marker.getLabel() )
			{
				case Skip:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( sourceBytesIterator.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						out.next(sourceBytesIterator.next());
					}
					break;
				case Add:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( diffValuesBytesIterator.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						out.next(diffValuesBytesIterator.next());
					}
					break;
				case Remove:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( sourceBytesIterator.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						sourceBytesIterator.next();
					}
					break;
				case Replace:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( sourceBytesIterator.hasNext() == false
							| diffValuesBytesIterator.hasNext() == false
							)
						{
							throw new InvalidDiffException();
						}
						sourceBytesIterator.next();
						out.next(diffValuesBytesIterator.next());
					}
					break;
			}
		}

		// Source bytes left after the last marker are copied, so a diff needs markers only up to
		// its last change.
		while ( sourceBytesIterator.hasNext() )
		{
			out.next(sourceBytesIterator.next());
		}

		// end() is reached only on success; an InvalidDiffException leaves out without end being
		// called.
		out.end();
	}
}
