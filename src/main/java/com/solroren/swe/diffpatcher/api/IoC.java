/*
 * Wires the patcher's concrete implementations to their contract interfaces by constructor
 * injection and keeps the result as one process-wide container. The first call to getContainer
 * creates every component in dependency order, so each constructor receives collaborators that
 * have already been built. Components such as Config, FileStreamOpener, PathUtils and the
 * archivator service are single instances shared by every consumer that needs them. Callers reach
 * only the top-level services through the getters, which return fields set during that one build.
 */
package com.solroren.swe.diffpatcher.api;

import com.solroren.swe.diffpatcher.contracts.ArchivableArgMaker;
import com.solroren.swe.diffpatcher.contracts.Archivator;
import com.solroren.swe.diffpatcher.contracts.ArchivatorConfigMaker;
import com.solroren.swe.diffpatcher.contracts.ArchivatorInstaller;
import com.solroren.swe.diffpatcher.contracts.ArchivatorService;
import com.solroren.swe.diffpatcher.contracts.ClosableMonoid;
import com.solroren.swe.diffpatcher.contracts.Config;
import com.solroren.swe.diffpatcher.contracts.DiffApplicatorCore;
import com.solroren.swe.diffpatcher.contracts.DirectoryArchivableDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.DirectoryDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FileArchivableDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FileBytesIteratorMaker;
import com.solroren.swe.diffpatcher.contracts.FileDiffApplicator;
import com.solroren.swe.diffpatcher.contracts.FileNamesIterator;
import com.solroren.swe.diffpatcher.contracts.FileOutputMaker;
import com.solroren.swe.diffpatcher.contracts.FileStreamOpener;
import com.solroren.swe.diffpatcher.contracts.FileUtils;
import com.solroren.swe.diffpatcher.contracts.MarkersIteratorMapper;
import com.solroren.swe.diffpatcher.contracts.PathUtils;
import com.solroren.swe.diffpatcher.contracts.ProcessRunner;
import com.solroren.swe.diffpatcher.contracts.TempDirectoryFactory;
import com.solroren.swe.diffpatcher.contracts.UniqueNameProvider;
import com.solroren.swe.diffpatcher.contracts.logging.AppLogger;
import com.solroren.swe.diffpatcher.contracts.logging.ConsoleLogWriter;
import com.solroren.swe.diffpatcher.contracts.logging.FileSystemLogWriter;
import com.solroren.swe.diffpatcher.contracts.logging.LogWriterMonoid;
import com.solroren.swe.diffpatcher.contracts.logging.LoggerMaker;
import com.solroren.swe.diffpatcher.contracts.logging.StringLogFactory;
import com.solroren.swe.diffpatcher.implementation.ArchivableArgMakerImpl;
import com.solroren.swe.diffpatcher.implementation.ArchivatorConfigMakerImpl;
import com.solroren.swe.diffpatcher.implementation.ArchivatorServiceImpl;
import com.solroren.swe.diffpatcher.implementation.ClosableMonoidImpl;
import com.solroren.swe.diffpatcher.implementation.DefaultConfig;
import com.solroren.swe.diffpatcher.implementation.DiffApplicatorCoreImpl;
import com.solroren.swe.diffpatcher.implementation.DirectoryArchivableDiffApplicatorImpl;
import com.solroren.swe.diffpatcher.implementation.DirectoryDiffApplicatorImpl;
import com.solroren.swe.diffpatcher.implementation.FileArchivableDiffApplicatorImpl;
import com.solroren.swe.diffpatcher.implementation.FileBytesIteratorMakerImpl;
import com.solroren.swe.diffpatcher.implementation.FileDiffApplicatorImpl;
import com.solroren.swe.diffpatcher.implementation.FileNamesIteratorImpl;
import com.solroren.swe.diffpatcher.implementation.FileOutputMakerImpl;
import com.solroren.swe.diffpatcher.implementation.FileStreamOpenerImpl;
import com.solroren.swe.diffpatcher.implementation.FileUtilsImpl;
import com.solroren.swe.diffpatcher.implementation.MarkersIteratorMapperImpl;
import com.solroren.swe.diffpatcher.implementation.PathUtilsImpl;
import com.solroren.swe.diffpatcher.implementation.ProcessRunnerImpl;
import com.solroren.swe.diffpatcher.implementation.TempDirectoryFactoryImpl;
import com.solroren.swe.diffpatcher.implementation.UniqueNameProviderImpl;
import com.solroren.swe.diffpatcher.implementation.logging.AppLoggerImpl;
import com.solroren.swe.diffpatcher.implementation.logging.ConsoleLogWriterImpl;
import com.solroren.swe.diffpatcher.implementation.logging.FileSystemLogWriterImpl;
import com.solroren.swe.diffpatcher.implementation.logging.LogWriterMonoidImpl;
import com.solroren.swe.diffpatcher.implementation.logging.LoggerMakerImpl;
import com.solroren.swe.diffpatcher.implementation.logging.StringLogFactoryImpl;

/**
 * Inversion of control container
 */
public class IoC {
    /**
     * Holds the one container instance; it stays null until the first getContainer call and is
     * read and written only inside that synchronized method.
     */
    private static IoC _ioc = null;

    //region private dependencies
    private MarkersIteratorMapper MarkersIteratorMapper;
    private FileStreamOpener FileStreamOpener;
    private Config Config;
    private FileBytesIteratorMaker FileBytesIteratorMaker;
    /**
     * Holds the FileOutputMaker under a different field name; the file diff applicator receives it
     * from this field.
     */
    private FileOutputMaker OutputToFileMaker;
    private DiffApplicatorCore DiffApplicatorCore;
    private FileDiffApplicator FileDiffApplicator;
    private FileArchivableDiffApplicator FileArchivableDiffApplicator;
    /**
     * This field and ArchivatorInstaller end up referencing the same ArchivatorService object, so
     * any state that install records on it is seen by the archivable applicators that receive
     * Archivator.
     */
    private Archivator Archivator;
    private ArchivatorInstaller ArchivatorInstaller;
    private ProcessRunner ProcessRunner;
    private UniqueNameProvider UniqueNameProvider;
    private TempDirectoryFactory TempDirectoryFactory;
    private ClosableMonoid ClosableMonoid;
    private PathUtils PathUtils;
    private ArchivatorService ArchivatorService;
    private ArchivatorConfigMaker ArchivatorConfigMaker;
    private DirectoryDiffApplicator DirectoryDiffApplicator;
    private DirectoryArchivableDiffApplicator DirectoryArchivableDiffApplicator;
    private FileNamesIterator FileNamesIterator;
    private FileUtils FileUtils;
    private ArchivableArgMaker ArchivableArgMaker;
    private AppLogger AppLogger;
    private LoggerMaker LoggerMaker;
    private ConsoleLogWriter ConsoleLogWriter;
    private FileSystemLogWriter FileSystemLogWriter;
    private LogWriterMonoid LogWriterMonoid;
    private StringLogFactory StringLogFactory;
    //endregion


    private IoC() {
    }

    /**
     * Builds or returns created IOC container
     *
     * @return IOC container with all registered dependencies
     */
    public static synchronized IoC getContainer(){
        // The whole method is synchronized, so concurrent first calls cannot build two containers;
        // every later call skips the wiring and returns the existing instance.
        if(_ioc==null){
            //creates ioc container
            _ioc = new IoC();

            //base dependencies (main building blocks)
            _ioc.MarkersIteratorMapper = new MarkersIteratorMapperImpl();
            _ioc.FileStreamOpener = new FileStreamOpenerImpl();
            // This single DefaultConfig is passed to the bytes iterator maker, both plain diff
            // applicators, the file log writer, the string log factory and the app logger.
            _ioc.Config = new DefaultConfig();
            _ioc.FileUtils = new FileUtilsImpl();
            // Reads fields assigned on the lines above; moving this before them would pass null,
            // because the wiring copies field values at construction time.
            _ioc.FileBytesIteratorMaker = new FileBytesIteratorMakerImpl(_ioc.FileStreamOpener,_ioc.Config,_ioc.FileUtils);
            _ioc.OutputToFileMaker = new FileOutputMakerImpl(_ioc.FileStreamOpener);

            //basic components (core components)
            _ioc.DiffApplicatorCore = new DiffApplicatorCoreImpl(_ioc.MarkersIteratorMapper);
            _ioc.FileNamesIterator = new FileNamesIteratorImpl();
            _ioc.ArchivatorConfigMaker = new ArchivatorConfigMakerImpl();
            _ioc.ProcessRunner = new ProcessRunnerImpl();
            _ioc.PathUtils = new PathUtilsImpl();
            // Needs ProcessRunner and ArchivatorConfigMaker, so it must come after the two lines
            // that build them.
            _ioc.ArchivatorService = new ArchivatorServiceImpl(_ioc.ProcessRunner,_ioc.ArchivatorConfigMaker);

            //one service registered under both of its interfaces
            _ioc.Archivator = _ioc.ArchivatorService;
            // Must follow the ArchivatorService assignment; otherwise both interface fields would
            // copy a null reference.
            _ioc.ArchivatorInstaller = _ioc.ArchivatorService;
            _ioc.UniqueNameProvider = new UniqueNameProviderImpl();
            // Gets the UniqueNameProvider built on the previous line.
            _ioc.TempDirectoryFactory = new TempDirectoryFactoryImpl(_ioc.UniqueNameProvider);
            _ioc.ClosableMonoid = new ClosableMonoidImpl();

            //implementation/actual implementation
            _ioc.FileDiffApplicator = new FileDiffApplicatorImpl(_ioc.OutputToFileMaker,_ioc.FileBytesIteratorMaker,_ioc.DiffApplicatorCore,_ioc.Config);
            // Wraps the FileDiffApplicator built just before it and adds the archivator, temp
            // directories, closable monoid and path utilities.
            _ioc.FileArchivableDiffApplicator = new FileArchivableDiffApplicatorImpl(_ioc.Archivator,_ioc.TempDirectoryFactory,_ioc.ClosableMonoid,_ioc.PathUtils,_ioc.FileDiffApplicator);
            // Reuses the same FileDiffApplicator and the shared lower-level components instead of
            // creating its own.
            _ioc.DirectoryDiffApplicator = new DirectoryDiffApplicatorImpl(_ioc.FileDiffApplicator,_ioc.FileBytesIteratorMaker,_ioc.MarkersIteratorMapper,_ioc.FileNamesIterator,_ioc.FileUtils,_ioc.PathUtils,_ioc.Config);
            // Receives the same Archivator, TempDirectoryFactory, ClosableMonoid and PathUtils
            // instances as the file variant, plus the directory applicator from the previous line.
            _ioc.DirectoryArchivableDiffApplicator = new DirectoryArchivableDiffApplicatorImpl(_ioc.Archivator,_ioc.TempDirectoryFactory,_ioc.ClosableMonoid,_ioc.PathUtils,_ioc.DirectoryDiffApplicator);

            //interface implementation
            _ioc.ArchivableArgMaker = new ArchivableArgMakerImpl();

            //logging
            _ioc.ConsoleLogWriter = new ConsoleLogWriterImpl();
            // Shares Config and the same FileStreamOpener that the diff pipeline uses.
            _ioc.FileSystemLogWriter = new FileSystemLogWriterImpl(_ioc.Config,_ioc.FileStreamOpener);
            _ioc.LogWriterMonoid = new LogWriterMonoidImpl();
            _ioc.StringLogFactory = new StringLogFactoryImpl(_ioc.Config);
            // Depends on the StringLogFactory created on the line above.
            _ioc.LoggerMaker = new LoggerMakerImpl(_ioc.StringLogFactory);
            // Built last because it takes the console writer, file writer, monoid, logger maker
            // and Config, all created above.
            _ioc.AppLogger = new AppLoggerImpl(
                    _ioc.ConsoleLogWriter,_ioc.FileSystemLogWriter,_ioc.LogWriterMonoid,_ioc.LoggerMaker,_ioc.Config
            );
        }
        // Returns the same object on every call after the first.
        return IoC._ioc;
    }

    /**
     * Only seven top-level services have getters; each one returns an existing field and builds
     * nothing, so call it on the instance from getContainer.
     */
    public ArchivatorInstaller getArchivatorInstaller(){
        return this.ArchivatorInstaller;
    }

    /**
     * The same instance that the archivable file applicator and the directory applicator wrap.
     */
    public FileDiffApplicator getFileDiffApplicator() {
        return FileDiffApplicator;
    }

    /**
     * Used by JPatcher.Archivable when the link type is ForFiles.
     */
    public FileArchivableDiffApplicator getFileArchivableDiffApplicator(){
        return this.FileArchivableDiffApplicator;
    }

    /**
     * Used by the non-archivable fluent API when the link type is ForDirectories.
     */
    public DirectoryDiffApplicator getDirectoryDiffApplicator() {
        return this.DirectoryDiffApplicator;
    }

    /**
     * Used by JPatcher.Archivable when the link type is ForDirectories.
     */
    public DirectoryArchivableDiffApplicator getDirectoryArchivableDiffApplicator() {
        return this.DirectoryArchivableDiffApplicator;
    }

    /**
     * Turns a path and an archive flag into the argument objects that the archivable applicators
     * take.
     */
    public ArchivableArgMaker getArchivableArgMaker() {
        return ArchivableArgMaker;
    }

    /**
     * Returns the logger built from the console and file writers during the container build.
     */
    public AppLogger getAppLogger() {
        return AppLogger;
    }
}
