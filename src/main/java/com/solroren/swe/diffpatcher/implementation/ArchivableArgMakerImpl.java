/*
 * Builds immutable ArchivableArg values for a path that is either a plain (open) file or an
 * archive. Backslashes are turned into forward slashes once, when the value is made, so "a\b.zip"
 * is stored as "a/b.zip".
 */
package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.ArchivableArg;
import com.solroren.swe.diffpatcher.contracts.ArchivableArgMaker;

public class ArchivableArgMakerImpl
    implements ArchivableArgMaker
{
    public ArchivableArgMakerImpl()
    {
    }

    @Override
    public ArchivableArg makeOpen(String path){
        final String correctPath = path.replace('\\', '/');
        return new ArchivableArg(){

            @Override
            public String getPath()
            {
                return correctPath;
            }

            @Override
            public boolean isArchive()
            {
                // For every value built here, isArchive and isOpen return opposite answers.
                return false;
            }

            @Override
            public boolean isOpen()
            {
                return true;
            }

        };
    }

    @Override
    public ArchivableArg makeArchive( String path )
    {
        final String correctPath = path.replace('\\', '/');
        return new ArchivableArg(){

            @Override
            public String getPath()
            {
                return correctPath;
            }

            @Override
            public boolean isArchive()
            {
                return true;
            }

            @Override
            public boolean isOpen()
            {
                return false;
            }

        };
    }
}
