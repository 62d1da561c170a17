/*
 * Applies a stored diff to a source file and writes the result to a new file. The diff is kept as
 * two files, named from the diff path plus the configured values and markers extensions. The
 * source, both diff files and the output are passed to the diff core as byte iterators and a byte
 * sink. These iterators and the sink store I/O errors instead of throwing them, so applyDiff
 * collects the errors once the core has finished and throws them then.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.DiffApplicatorCore;
import com.solroren.swe.diffpatcher.contracts.FileBytesIterator;
import com.solroren.swe.diffpatcher.contracts.FileBytesIteratorMaker;
import com.solroren.swe.diffpatcher.contracts.FileDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FileOutput;
import com.solroren.swe.diffpatcher.contracts.FileOutputMaker;
import com.solroren.swe.diffpatcher.contracts.FlattenException;
import com.solroren.swe.diffpatcher.contracts.InvalidDiffException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Реализация FileDiffApplicator
 */
public class FileDiffApplicatorImpl implements FileDiffApplicator {

    public FileDiffApplicatorImpl(
            FileOutputMaker fileOutputMakerArg,
            FileBytesIteratorMaker fileBytesIteratorMakerArg,
            DiffApplicatorCore coreArg, Config configArg) {
        _fileOutputMaker = fileOutputMakerArg;
        _fileBytesIteratorMaker = fileBytesIteratorMakerArg;
        _diffApplicatorCore = coreArg;
        _config = configArg;
    }

    private final FileOutputMaker _fileOutputMaker;
    private final FileBytesIteratorMaker _fileBytesIteratorMaker;
    private final DiffApplicatorCore _diffApplicatorCore;
    private final Config _config;


    @Override
    public void applyDiff(String fileNameArg, String diffFileNameArg, String resultFileNameArg)
            throws IOException, InvalidDiffException, FlattenException {
        // Backslashes become forward slashes because the stream opener finds parent directories to
        // create by splitting on '/'.
        fileNameArg = fileNameArg.replace('\\', '/');
        diffFileNameArg = diffFileNameArg.replace('\\', '/');
        resultFileNameArg = resultFileNameArg.replace('\\', '/');

        // The output is opened before the inputs, so the result file is created even when the
        // source or a diff file is missing; a missing input reads as empty.
        final FileOutput fo = _fileOutputMaker.make(resultFileNameArg);
        final FileBytesIterator source = _fileBytesIteratorMaker.makeFor(fileNameArg);
        final FileBytesIterator values = _fileBytesIteratorMaker.makeFor(diffFileNameArg + _config.getFilesDiffValuesFileExtension());
        final FileBytesIterator markers = _fileBytesIteratorMaker.makeFor(diffFileNameArg + _config.getFilesDiffMarkersFileExtension());
        // Errors are checked only after this call returns, so the core runs to its end even when a
        // read or write failed partway.
        _diffApplicatorCore.applyDiff(fo, source, markers, values);

        List<Exception> exceptions = new ArrayList<Exception>();
        // The source, values, markers and output errors are gathered here; one error is rethrown as
        // is, and several are wrapped in FlattenException.
        for (Exception e : new Exception[]{source.getException(), values.getException(), markers.getException(), fo.getException()})
            if (e != null) exceptions.add(e);

        if (!exceptions.isEmpty()) {
            if (exceptions.size() == 1) throw (IOException) exceptions.get(0);
            else throw new FlattenException(exceptions);
        }
    }
}
