/*
 * Applies a diff when any of source, diff or target may be an archive, by wrapping a
 * DiffApplicator that works on plain paths. Each archived argument gets its own temp directory,
 * and source and diff archives are extracted there. Every argument is then reduced to a working
 * directory plus a file name. The core applies the diff on those paths, and an archived target is
 * packed from its temp result. The temp directories that were created are closed together in the
 * finally block, also when a step fails.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.ArchivableArg;
import com.solroren.swe.diffpatcher.contracts.ArchivableDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.Archivator;
import com.solroren.swe.diffpatcher.contracts.ArchivatorIsNotInstalledException;
import com.solroren.swe.diffpatcher.contracts.ClosableMonoid;
import com.solroren.swe.diffpatcher.contracts.DiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FlattenException;
import com.solroren.swe.diffpatcher.contracts.Function;
import com.solroren.swe.diffpatcher.contracts.InvalidDiffException;
import com.solroren.swe.diffpatcher.contracts.PathUtils;
import com.solroren.swe.diffpatcher.contracts.TempDirectory;
import com.solroren.swe.diffpatcher.contracts.TempDirectoryFactory;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArchivableDiffApplicatorImpl
	implements ArchivableDiffApplicator
{
	/**
	 * Given a list that collects creation errors, yields a function that maps an argument to a new
	 * temp directory if it is an archive, or to null otherwise. A failed create leaves null and
	 * records the IOException instead of throwing, so the other directories are still created and
	 * can be closed.
	 */
	private final Function<List<IOException>, Function<ArchivableArg, TempDirectory>> _createSmartTempDirectoryFactory;
	private final DiffApplicator _core;
	private final Archivator _archivator;

	private final ClosableMonoid _closableMonoid;
	private final TempDirectoryFactory _tempDirectoryFactory;
	private final PathUtils _pathUtils;

	public ArchivableDiffApplicatorImpl(Archivator archivator, TempDirectoryFactory tempDirectoryFactory, ClosableMonoid closableMonoid, PathUtils pathUtils, DiffApplicator core)
	{
        _archivator = archivator;
		_core = core;
		_tempDirectoryFactory = tempDirectoryFactory;
		_closableMonoid = closableMonoid;
		_pathUtils = pathUtils;
		_createSmartTempDirectoryFactory = new Function<List<IOException>, Function<ArchivableArg, TempDirectory>>(){
			@Override
			public Function<ArchivableArg, TempDirectory> apply(final List<IOException> _exceptionAcc)
			{
				return new Function<ArchivableArg, TempDirectory>(){
					@Override
					public TempDirectory apply(ArchivableArg arg)
					{
						TempDirectory directory = null;
						try
						{
							directory = arg.isArchive() ? _tempDirectoryFactory.create() : directory;
						}
						catch (IOException e)
						{
							_exceptionAcc.add(e);
						}
						return directory;
					}
				};
			}
		};
	}

	@Override
	public void applyDiff(ArchivableArg source, ArchivableArg diff, ArchivableArg target)
		throws IOException, FlattenException, InvalidDiffException, ArchivatorIsNotInstalledException
	{
		// Arguments in order: source, diff, target
		List<ArchivableArg> args = new ArrayList();
		args.add(source);
		args.add(diff);
		args.add(target);

		// Create temp directory if file is in archive
		List<IOException> errors = new ArrayList();
		// All three temp-directory attempts are made before any error is raised, so each directory
		// that was created sits in tempDirectories when the finally block runs.
		Function<ArchivableArg, TempDirectory> tempDirectoryFor = _createSmartTempDirectoryFactory.apply(errors);
		List<TempDirectory> tempDirectories = new ArrayList();
		for (ArchivableArg arg : args)
		{
			tempDirectories.add(tempDirectoryFor.apply(arg));
		}
		try
		{
		// One error is rethrown as it is; two or three are wrapped together in a FlattenException.
		if (errors.size() != 0)
		{
			if (errors.size() == 1)
			{
				throw errors.get(0);
			}
			throw new FlattenException(errors);
		}

		// Working directory of each argument
		List<String> l_arg_path = new ArrayList();
		// An archived argument works in its temp directory; a plain one works in the directory
		// part of its own path, as returned by pathWithoutLastLink.
		for (int i = 0; i < args.size(); i++)
		{
			if (tempDirectories.get(i) == null)
			{
				l_arg_path.add(_pathUtils.pathWithoutLastLink( args.get(i).getPath() ));
			}
			else
			{
				l_arg_path.add( tempDirectories.get(i).getPath() );
			}
		}

		// Unarchive source and diff
		for (int i : new int[]{0, 1})
		{
			// Only source (index 0) and diff (index 1) are extracted; the target is written by the
			// core, so no target archive is opened.
			ArchivableArg archivableArg = args.get(i);
			if (archivableArg.isArchive() == false)
			{
				continue;
			}
			_archivator.extract(archivableArg.getPath(), l_arg_path.get(i));
		}


		// The last link of each original path; below it names the file inside that argument's
		// working directory.
		List<String> l_arg_last_link = new ArrayList<String>();
		for (ArchivableArg arg : args)
		{
			l_arg_last_link.add(_pathUtils.lastLinkOf( arg.getPath() ));
		}

		// extract file names from last links
		List<String> fileNames = new ArrayList<>();
		{
			for (int i = 0; i < args.size(); i++)
			{
				String last_link = l_arg_last_link.get( i );
				// For an archive the extension is dropped, so the entry used inside the temp
				// directory, and the file packed into an archived target, carries the archive's
				// name without its extension.
				fileNames.add(args.get(i).isArchive() ? _pathUtils.fileNameWithoutExtension( last_link ) : last_link);
			}
		}
		// build full paths from directories and file names
		List<String> pure_file_path = new ArrayList();
		{
			for (int i = 0; i < 3; i++)
			{
				// Index i pairs each working directory with its file name, keeping the source,
				// diff, target order the core call below expects.
				pure_file_path.add(FilesUtils.getFilePath( l_arg_path.get(i), fileNames.get(i) ));
			}
		}
		// Apply diff
		_core.applyDiff(pure_file_path.get(0), pure_file_path.get(1), pure_file_path.get(2));

		// Archive if target is archive
		if (target.isArchive())
		{
			// Packs the core's output from the target's temp directory into the target archive
			// path; this must happen before the finally block closes that directory.
			_archivator.addToArchive(target.getPath(), pure_file_path.get(2));
		}

		}
		finally
		{
			// Temp directories are closed in order as one Closeable and null entries are skipped; this
			// also runs if an earlier step throws.
			Closeable closable = _closableMonoid.zero();
			for (TempDirectory tempDirectory : tempDirectories)
			{
				closable = tempDirectory == null
					? closable
					: _closableMonoid.append(closable, tempDirectory);
			}
			closable.close();
		}
	}
}
