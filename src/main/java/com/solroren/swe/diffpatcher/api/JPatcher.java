package com.solroren.swe.diffpatcher.api;

import com.solroren.swe.diffpatcher.contracts.ArchivableArg;
import com.solroren.swe.diffpatcher.contracts.ArchivableArgMaker;
import com.solroren.swe.diffpatcher.contracts.ArchivatorIsNotInstalledException;
import com.solroren.swe.diffpatcher.contracts.FlattenException;
import com.solroren.swe.diffpatcher.contracts.InvalidDiffException;
import com.solroren.swe.diffpatcher.contracts.logging.AppLogger;

import java.io.IOException;

/**
 * Public API of the patcher library
 * Friendly-Fluent API:
 *
 *  <pre>
 *      //just example of usage
 *      JPatcher.forFiles()
 *          .setOrigin("origin.bin")
 *          .setDiff("diff.bin")
 *          .setOutput("new.bin")
 *          .patch();
 *
 *      JPatcher.Archivable.forDirectories()
 *                      .setOrigin("path/to/origin.zip",true)
 *                          .setDiff("path/to/diff.xdelta3")
 *                          .setOutput("path/to/output.zip",true)
 *                              .patch();
 *      //or
 *      JPatcher.Archivable.forDirectories()
 *                      .setOrigin("path/to/origin.zip").AsArchive()
 *                          .setDiff("path/to/diff.xdelta3")
 *                          .setOutput("path/to/output.zip").AsArchive()
 *                              .patch();
 *  </pre>
 */
public class JPatcher {
    /**
     * The logger comes from the shared container, so callers get the same AppLogger instance that
     * the library's components were wired with.
     */
    public static AppLogger getAppLogger(){
        return IoC.getContainer().getAppLogger();
    }
    //region public fluent-api interfaces

    /**
     * Non-archivable files diff application
     */
    public static FirstLink forFiles(){
        // Each call returns a new Link, so separate patch chains do not share their origin, diff
        // or output paths.
        return new Link(DifferType.ForFiles);
    }

    /**
     * Non-archivable directories diff application
     */
    public static FirstLink forDirectories(){
        // This uses the same Link class as forFiles. Only the DifferType differs, and patch uses
        // it to pick the directory applicator.
        return new Link(DifferType.ForDirectories);
    }

    /**
     * Friendly-Fluent API interfaces
     */
    public interface FirstLink {
        /**
         * Sets path to origin file or directory path (must exists)
         * @param path path to origin file or directory
         * @return next link (set next step build)
         */
        SecondLink setOrigin(String path);
    }

    /**
     * Each link interface exposes only the next step, so the compiler enforces the order origin,
     * then diff, then output, then patch.
     */
    public interface SecondLink {
        /**
         * Sets path to diff file or directory path (must exists). May be archive file
         * @param path path to diff file or directory
         * @return next link (set next step build)
         */
        ThirdLink setDiff(String path);
    }

    public interface ThirdLink {
        /**
         * Sets path to output file or directory
         * @param path path to output file or directory
         * @return next link (set next step build)
         */
        FinalLink setOutput(String path);
    }

    public interface FinalLink {
        /**
         * Process diff apply
         * @throws IOException if file/directory is not found or not exists when need it
         * @throws FlattenException if files or directories was differ both (one is file, other is directory)
         * @throws InvalidDiffException if diff is broken or it's not diff for origin
         */
        void patch() throws IOException, FlattenException, InvalidDiffException;
    }

    /**
     * This is the variant of the chain in which each path may be marked as an archive. Its links
     * also exist as a separate Link class below.
     */
    public static class Archivable{
        /**
         * Install archivator
         * @param pathToArchivator path to installed archivator program folder
         * @param packPattern pack command arguments, '|'-separated, {s} the source, {a} the archive
         * @param unpackPattern unpack command arguments, {a} the archive, {s} the target folder
         *
         */
        public static void installArchivator(String pathToArchivator, String packPattern, String unpackPattern){
            // Installation goes through the shared container's installer, which is the same object
            // used as the Archivator during patching.
            IoC container = IoC.getContainer();
            container.getArchivatorInstaller().install(pathToArchivator, packPattern, unpackPattern);
        }
        /**
         * Archivable files diff application
         */
        public static FirstLink forFiles(){
            // The archivable Link always patches through the archivable applicators, even when no
            // path is marked as an archive.
            return new Link(DifferType.ForFiles);
        }

        /**
         * Archivable directories diff application
         */
        public static FirstLink forDirectories(){
            return new Link(DifferType.ForDirectories);
        }

        public interface FirstLink {
            /**
             * Analog of non-archivable link point with extra boolean parameter to show file/directory they need to be archived or not
             */
            SecondLink setOrigin(String path, boolean archive);

            /**
             * Analog of fluent non-archivable link point with possibility to set origin as archive via method {@link com.solroren.swe.diffpatcher.api.JPatcher.Archivable.MaybeArchive#AsArchive()}
             * @param path path to origin file or directory
             * @return next link
             */
            MaybeArchiveSecondLink setOrigin(String path);
        }

        public interface SecondLink {
            /**
             * Works as fluent interface for non-archivable link point but with extra boolean parameter to point file/directory needs to archive or not
             */
            ThirdLink setDiff(String path, boolean archive);

            /**
             * Works as fluent interface for {@link com.solroren.swe.diffpatcher.api.JPatcher.Archivable.ThirdLink#setOutput(String)} methods
             * @param path path to diff file or directory
             * @return next link
             */
            MaybeArchiveThirdLink setDiff(String path);
        }

        public interface ThirdLink {
            /**
             * Works like non-archivable {@link com.solroren.swe.diffpatcher.api.JPatcher.ThirdLink#setOutput(String)}
             * but with extra boolean parameter to point file/directory needs archivation or not
             * @param path path to output point
             * @param archive point of the file/dir to be archived (put as zip)
             * @return link to work with next steps
             */
            FinalLink setOutput(String path,boolean archive);

            /**
             * Works as {@link com.solroren.swe.diffpatcher.api.JPatcher.Archivable.SecondLink#setDiff(String)}
             * @param path path to output file or directory
             * @return next link
             */
            MaybeArchiveFinalLink setOutput(String path);
        }

        public interface FinalLink {
            /**
             * Works like non-archive {@link com.solroren.swe.diffpatcher.api.JPatcher.FinalLink#patch()} but with {@link ArchivatorIsNotInstalledException} possibility
             * @throws IOException if file/directory is not found or not exists when need it
             * @throws FlattenException if files or directories was differ both (one is file, other is directory)
             * @throws InvalidDiffException if diff is broken or it's not diff for origin
             * @throws ArchivatorIsNotInstalledException archiving executable is not installed
             */
            void patch() throws IOException, FlattenException, InvalidDiffException, ArchivatorIsNotInstalledException;
        }

        /**
         * Merging interface (for fluent interface and archive checkpoint)
         * @param <TLink> any link interface data type
         */
        public interface MaybeArchive<TLink> {
            /**
             * Point the file or directory on current step as archive
             * @return link processing with options that point to archive FS object
             */
            TLink AsArchive();
        }

        /**
         * These interfaces add AsArchive to a link, so a caller can either go on to the next step
         * or first mark the path just set as an archive.
         */
        public interface MaybeArchiveSecondLink extends SecondLink,MaybeArchive<SecondLink> {}

        public interface MaybeArchiveThirdLink extends ThirdLink, MaybeArchive<ThirdLink> {}

        public interface MaybeArchiveFinalLink extends FinalLink,MaybeArchive<FinalLink>{}

        /**
         * The same object implements every step. Each setter stores its argument and returns this,
         * or a wrapper that calls back into it.
         */
        static class Link implements FirstLink,SecondLink,ThirdLink,FinalLink{
            private final DifferType _type;
            Link(DifferType type){
                _type=type;
            }

            /**
             * These stay null until their setter is called. The fluent types make sure all three
             * are set before patch can be reached.
             */
            private ArchivableArg _origin,_diff,_output;
            @Override
            public SecondLink setOrigin(String path, boolean archive) {
                _origin = Arg(path,archive);
                return this;
            }

            @Override
            public MaybeArchiveSecondLink setOrigin(String path) {
                // The path is first stored as an open (non-archive) arg. If AsArchive is then
                // called, the stored arg is replaced with an archive arg for the same path.
                setOrigin(path,false);
                return new MaybeArchiveSecondLink() {
                    @Override
                    public ThirdLink setDiff(String path, boolean archive) {
                        return Link.this.setDiff(path,archive);
                    }

                    @Override
                    public MaybeArchiveThirdLink setDiff(String path) {
                        return Link.this.setDiff(path);
                    }

                    @Override
                    public SecondLink AsArchive() {
                        // This overwrites the open arg stored above. The call is made on the outer
                        // Link, so the chain goes on from the plain SecondLink and cannot be
                        // marked again.
                        return Link.this.setOrigin(path,true);
                    }
                };
            }

            @Override
            public ThirdLink setDiff(String path, boolean archive) {
                _diff = Arg(path,archive);
                return this;
            }

            @Override
            public MaybeArchiveThirdLink setDiff(String path) {
                // The diff is stored as open by default. AsArchive below replaces it with the
                // archive form.
                setDiff(path,false);
                return new MaybeArchiveThirdLink() {
                    @Override
                    public FinalLink setOutput(String path, boolean archive) {
                        return Link.this.setOutput(path,archive);
                    }

                    @Override
                    public MaybeArchiveFinalLink setOutput(String path) {
                        return Link.this.setOutput(path);
                    }

                    @Override
                    public ThirdLink AsArchive() {
                        // AsArchive here is applied to the diff path captured by this wrapper, not
                        // to the origin.
                        return Link.this.setDiff(path,true);
                    }
                };
            }

            @Override
            public FinalLink setOutput(String path, boolean archive) {
                _output = Arg(path,archive);
                return this;
            }

            @Override
            public MaybeArchiveFinalLink setOutput(String path) {
                // The output is stored as open by default, so calling patch directly on the
                // wrapper patches without archiving the output.
                setOutput(path,false);
                return new MaybeArchiveFinalLink() {
                    @Override
                    public void patch() throws IOException, FlattenException, InvalidDiffException, ArchivatorIsNotInstalledException {
                        // The wrapper only passes the call to the outer Link, which holds all
                        // three args.
                        Link.this.patch();
                    }

                    @Override
                    public FinalLink AsArchive() {
                        // This replaces the stored output with its archive form and returns the
                        // plain FinalLink.
                        return Link.this.setOutput(path,true);
                    }
                };
            }


            @Override
            public void patch() throws IOException, FlattenException, InvalidDiffException, ArchivatorIsNotInstalledException {
                // The applicator is looked up at patch time, not when the Link is created. The
                // files type uses the file applicator; every other type uses the directory
                // applicator.
                IoC container = IoC.getContainer();
                (_type==DifferType.ForFiles ? container.getFileArchivableDiffApplicator()
                        : container.getDirectoryArchivableDiffApplicator()).applyDiff(_origin,_diff,_output);
            }
            /**
             * Archivable paths are passed to the arg maker as they are given. Unlike the
             * non-archivable Link, no backslash conversion is done here.
             */
            private ArchivableArg Arg(String path, boolean archive){
                // The maker is fetched from the container on every call. It is the single shared
                // instance.
                ArchivableArgMaker archivableArgMaker = IoC.getContainer().getArchivableArgMaker();
                return archive ? archivableArgMaker.makeArchive(path):archivableArgMaker.makeOpen(path);
            }
        }

    }

    //endregion

    static class Link implements FirstLink,SecondLink,ThirdLink,FinalLink {
        private final DifferType _type;
        public Link(DifferType type){
            _type=type;
        }
        private String _origin,_diff,_output;
        @Override
        public SecondLink setOrigin(String path) {
            // Backslashes are turned into forward slashes, so Windows-style paths reach the
            // applicator in one separator form. For example, "a\\b.bin" becomes "a/b.bin". A null
            // path throws NullPointerException here.
            _origin = path.replace('\\','/');
            return this;
        }

        @Override
        public ThirdLink setDiff(String path) {
            _diff = path.replace('\\','/');
            return this;
        }

        @Override
        public FinalLink setOutput(String path) {
            _output = path.replace('\\','/');
            return this;
        }

        @Override
        public void patch() throws IOException, FlattenException, InvalidDiffException {
            // The non-archivable chain calls the plain applicators directly, so it never goes
            // through the Archivator and cannot throw ArchivatorIsNotInstalledException.
            IoC container = IoC.getContainer();
            (_type==DifferType.ForFiles ? container.getFileDiffApplicator()
                    : container.getDirectoryDiffApplicator()).applyDiff(_origin,_diff,_output);
        }
    }


    /**
     * This is package-private: callers pick the type only through forFiles or forDirectories.
     */
    enum DifferType{ForFiles, ForDirectories}
}
