package com.solroren.swe.diffpatcher.contracts;

public interface FileArchivableDiffApplicator extends ArchivableDiffApplicator {
}
