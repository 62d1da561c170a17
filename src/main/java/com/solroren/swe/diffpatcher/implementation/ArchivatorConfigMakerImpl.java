/*
 * Produces an ArchivatorConfig that returns the three given strings as the archivator path and the
 * pack and unpack patterns. It adds fixed values: "{a}" as the archive placeholder, "{s}" as the
 * source placeholder and "|" as the argument separator. The given strings are captured as they
 * are, without checks.
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.ArchivatorConfig;
import com.solroren.swe.diffpatcher.contracts.ArchivatorConfigMaker;

public class ArchivatorConfigMakerImpl
    implements ArchivatorConfigMaker
{
    public ArchivatorConfigMakerImpl(){

    }

    @Override
    public ArchivatorConfig make(final String pathToArchivator, final String packCommandPattern, final String unpackCommandPattern){
        return new ArchivatorConfig() {
            @Override
            public String getArchivatorPath()
            {
                return pathToArchivator;
            }

            @Override
            public String getPackPattern()
            {
                return packCommandPattern;
            }

            @Override
            public String getUnpackPattern()
            {
                return unpackCommandPattern;
            }

            @Override
            public String getArchivePlaceHolder() {
                return "{a}";
            }

            @Override
            public String getArgsSeparator() {
                // Patterns must put this separator between arguments, because the installer splits
                // the filled pattern on it.
                return "|";
            }

            @Override
            public String getSourcePlaceHolder() {
                return "{s}";
            }
        };
    }
}
