/*
 * Rebuilds a target directory from a source directory and a directory diff. The diff is a markers
 * file (the diff path plus the configured markers extension) and a values directory (the diff path
 * plus the values ending). Markers are read in order and walk two name streams in step: entries of
 * the source directory and entries of the values directory. Each marker copies, drops, substitutes
 * or patches entries, and file-level patches are handed to the FileDiffApplicator. Source entries
 * left after the last marker are copied unchanged.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.DirectoryDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FileBytesIterator;
import com.solroren.swe.diffpatcher.contracts.FileBytesIteratorMaker;
import com.solroren.swe.diffpatcher.contracts.FileDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FileNamesIterator;
import com.solroren.swe.diffpatcher.contracts.FileUtils;
import com.solroren.swe.diffpatcher.contracts.FlattenException;
import com.solroren.swe.diffpatcher.contracts.InvalidDiffException;
import com.solroren.swe.diffpatcher.contracts.Marker;
import com.solroren.swe.diffpatcher.contracts.MarkersIteratorMapper;
import com.solroren.swe.diffpatcher.contracts.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DirectoryDiffApplicatorImpl
	implements DirectoryDiffApplicator
{
	private final FileDiffApplicator _fileDiffApplicator;
	private final FileBytesIteratorMaker _fileBytesIteratorMaker;
	private final MarkersIteratorMapper _markersIteratorMapper;
	private final FileNamesIterator _fileNamesIterator;
	private final PathUtils _pathUtils;
	private final FileUtils _fileUtils;
	private final Config _config;

	public DirectoryDiffApplicatorImpl(
		FileDiffApplicator fileDiffApplicator
		, FileBytesIteratorMaker fileBytesIteratorMaker
		, MarkersIteratorMapper markersIteratorMapper
		, FileNamesIterator fileNamesIterator
		, FileUtils fileUtils
		, PathUtils pathUtils
		, Config config
	)
	{
		_fileDiffApplicator = fileDiffApplicator;
		_fileBytesIteratorMaker = fileBytesIteratorMaker;
		_markersIteratorMapper = markersIteratorMapper;
		_fileNamesIterator = fileNamesIterator;
		_fileUtils = fileUtils;
		_pathUtils = pathUtils;
		_config = config;
	}

	/**
	 * Copies the entry name from fromDir to toDir, calling mkdirs on the destination path before
	 * the copy.
	 */
	private void copy(String fromDir, String toDir, String name) throws IOException
	{
		String to = FilesUtils.getFilePath( toDir, name );
		new File( to ).mkdirs();
		FilesUtils.copyFiles(FilesUtils.getFilePath( fromDir, name ), to);
	}

	public void applyDiff(String source, String diff, String target)
		throws IOException, FlattenException, InvalidDiffException
	{
		// Backslashes become forward slashes, so the paths built below use one separator.
		source = source.replace('\\', '/');
		diff = diff.replace('\\', '/');
		target = target.replace('\\', '/');

		FileBytesIterator diffMarkerBytesIterator = _fileBytesIteratorMaker.makeFor( diff + _config.getDirectoryDiffMarkersFileExtension() );
		Iterator<Marker> markers = _markersIteratorMapper.map(diffMarkerBytesIterator);

		String diffValuesDir = diff + _config.getDirectoryDiffValuesDirectoryEnding();
		// Values entries are consumed only by Add, Replace and Patch. A missing values directory
		// gives an empty stream, so those markers then fail with InvalidDiffException.
		Iterator<String> addedFiles = iterateFilesIn( diffValuesDir );
		Iterator<String> sourceFiles = _fileNamesIterator.iterateFilesIn( source );
		while ( markers.hasNext() )
		{
			Marker marker = markers.next();
			long markerCount = marker.getCount();
			switch ( marker.getLabel() )
			{
				case Skip:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( sourceFiles.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						copy(source, target, sourceFiles.next());
					}
					break;
				case Add:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( addedFiles.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						copy( diffValuesDir, target, addedFiles.next() );
					}
					break;
				// Remove consumes source entries without copying them, so they are absent from the
				// target.
				case Remove:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( sourceFiles.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						sourceFiles.next();
					}
					break;
				// Replace drops the source entry and copies the next values entry in its place,
				// under the values entry's own name.
				case Replace:
					for ( long i = 0; i < markerCount; i++ )
					{
						if ( addedFiles.hasNext() == false
							| sourceFiles.hasNext() == false
						)
						{
							throw new InvalidDiffException();
						}
						sourceFiles.next();
						copy( diffValuesDir, target, addedFiles.next() );
					}
					break;
				// Each count consumes one source entry and two values entries, and applies a file
				// diff whose patch path uses the source entry's name inside the values directory.
				case Patch:
					for ( long i = 0; i < marker.getCount(); i++ )
					{
						if ( addedFiles.hasNext() == false
							| sourceFiles.hasNext() == false
							)
						{
							throw new InvalidDiffException();
						}
						// Example: with source entry "a.txt", diff "/d" and ending ".ddv", the
						// patch is a.txt inside "/d.ddv", applied from source/a.txt to
						// target/a.txt.
						String f = sourceFiles.next();
						String from = FilesUtils.getFilePath(  source, f );
						String patch = FilesUtils.getFilePath(  diff + _config.getDirectoryDiffValuesDirectoryEnding(), f );
						String to = FilesUtils.getFilePath( target, f );

						// skip patch
						if ( addedFiles.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						// The two values entries consumed here are only skipped to keep the values
						// stream aligned for later markers; their names are not used.
						addedFiles.next();

						// skip target
						if ( addedFiles.hasNext() == false )
						{
							throw new InvalidDiffException();
						}
						addedFiles.next();

						_fileDiffApplicator.applyDiff( from, patch, to );
					}
					break;
			}
		}
		// A read failure recorded by the marker bytes iterator is raised only after the marker
		// loop ends, and before the remaining source entries are copied.
		if ( diffMarkerBytesIterator.getException() != null )
		{
			throw diffMarkerBytesIterator.getException();
		}
		while ( sourceFiles.hasNext() )
		{
			copy(source, target, sourceFiles.next());
		}
	}

	/**
	 * Returns an empty iterator when dir does not exist, instead of listing it.
	 */
	private Iterator<String> iterateFilesIn(String dir) throws IOException{
		return _fileUtils.exists(dir)
			? _fileNamesIterator.iterateFilesIn(dir)
			: new ArrayList<String>(0).iterator()
		;
	}
}
