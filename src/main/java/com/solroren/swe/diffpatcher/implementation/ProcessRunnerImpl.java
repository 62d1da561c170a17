package com.solroren.swe.diffpatcher.implementation;

import com.solroren.swe.diffpatcher.contracts.ProcessRunner;

import java.io.IOException;

/**
 * Реализация ProcessRunner
 */
public class ProcessRunnerImpl implements ProcessRunner {

    @Override
    public void run(String... arrayOfParameterizedCommand) {
        // Both start errors and interrupts are swallowed, and the process exit code is not
        // checked.
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(arrayOfParameterizedCommand);
            process.waitFor();
        } catch (IOException | InterruptedException ignored) {
        }
    }
}
