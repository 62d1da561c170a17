package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.ProcessRunner;

import java.io.IOException;
import java.io.InputStream;

/**
 * Реализация ProcessRunner
 */
public class ProcessRunnerImpl implements ProcessRunner {

    @Override
    public void run(String... arrayOfParameterizedCommand) {
        // The process exit code is not checked.
        try {
            Process process = new ProcessBuilder(arrayOfParameterizedCommand)
                    .redirectErrorStream(true)
                    .start();
            // The output is read to its end, so the child never blocks on a full pipe.
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[8 * 1024];
            while (output.read(buffer) != -1) {
            }
            process.waitFor();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
