/*
 * Holds one archivator that runs an external program through the ProcessRunner; install builds it
 * from a config. addToArchive and extract are forwarded to it, and both throw
 * ArchivatorIsNotInstalledException until install has run. Each install replaces the previous
 * archivator. Commands are pattern strings: their placeholders are filled with paths and the
 * result is split into process arguments.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.Archivator;
import com.solroren.swe.diffpatcher.contracts.ArchivatorConfig;
import com.solroren.swe.diffpatcher.contracts.ArchivatorConfigMaker;
import com.solroren.swe.diffpatcher.contracts.ArchivatorInstaller;
import com.solroren.swe.diffpatcher.contracts.ArchivatorIsNotInstalledException;
import com.solroren.swe.diffpatcher.contracts.ArchivatorService;
import com.solroren.swe.diffpatcher.contracts.ProcessRunner;

import java.util.regex.Pattern;

public class ArchivatorServiceImpl
    implements ArchivatorService, ArchivatorInstaller
{
    /**
     * Null until install runs; install sets it and nothing here resets it to null.
     */
    private Archivator _archivator;
    private final ProcessRunner _processRunner;
    private final ArchivatorConfigMaker _archivatorConfigMaker;

    public ArchivatorServiceImpl(ProcessRunner processRunner, ArchivatorConfigMaker archivatorConfigMaker){
        _processRunner = processRunner;
        _archivatorConfigMaker = archivatorConfigMaker;
    }

    @Override
    public void addToArchive(String sourcePath, String archivatePath)
            throws ArchivatorIsNotInstalledException
    {
        // The field is read once, so the null check and the call use the same instance.
        Archivator archivator = _archivator;
        if (archivator == null)
            throw new ArchivatorIsNotInstalledException();

        // The two paths are handed on swapped, so the inner archivator receives archivatePath
        // first and sourcePath second.
        archivator.addToArchive(archivatePath, sourcePath);
    }

    @Override
    public void extract(String sourcePath, String archivatePath)
            throws ArchivatorIsNotInstalledException
    {
        Archivator archivator = _archivator;
        if (archivator == null)
            throw new ArchivatorIsNotInstalledException();

        archivator.extract(sourcePath, archivatePath);
    }

    @Override
    public void install(final ArchivatorConfig config)
    {
        // Each element of the process arguments is one argument, so paths are passed unquoted.
        String archivator = config.getArchivatorPath();
        // Example: path "arc" with pack pattern "a|{a}|{s}" gives "arc|a|{a}|{s}".
        final String addCommandPattern=
                archivator + config.getArgsSeparator() + config.getPackPattern();
        final String extractCommandPattern=
                archivator + config.getArgsSeparator() + config.getUnpackPattern();
        _archivator = new Archivator(){
            @Override
            public void addToArchive(String sourcePath, String archivePath)
            {
                _processRunner.run( toProcessArgs(addCommandPattern, sourcePath, archivePath) );
            }

            @Override
            public void extract(String sourcePath, String archivePath)
            {
                // Here archivePath fills {s} and sourcePath fills {a}, the reverse of
                // addToArchive.
                _processRunner.run( toProcessArgs(extractCommandPattern, archivePath, sourcePath) );
            }

            // source fills {s} and archive fills {a}, then the string is split on the literal
            // separator; Pattern.quote is needed because "|" is a regex metacharacter.
            private String[] toProcessArgs(String pattern, String source, String archive)
            {
                // {s} is replaced before {a}. Continuing the example with source "/t/f" and
                // archive "/t/f.z", the arguments are arc, a, /t/f.z, /t/f.
                return pattern.replace(config.getSourcePlaceHolder(), source)
                        .replace(config.getArchivePlaceHolder(), archive)
                        .split(
                                Pattern.quote( config.getArgsSeparator() )
                        );
            }
        };
    }
    @Override
    public void install(String pathToArchivator, String packArgsPattern, String unpackArgsPattern)
    {
        // Builds a config with fixed placeholders and separator, then installs it through the
        // overload above.
        ArchivatorConfig config = _archivatorConfigMaker.make(pathToArchivator, packArgsPattern, unpackArgsPattern);
        install(config);
    }
}
