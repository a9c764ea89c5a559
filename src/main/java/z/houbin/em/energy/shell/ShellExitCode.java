package z.houbin.em.energy.shell;

/**
 * Interface of the Shell exit codes.
 */
public interface ShellExitCode {
    /**
     * Operation successful.
     */
    int SUCCESS = 0;

    /**
     * Timeout occurred, shell did not respond within a specified amount of time.
     */
    int WATCHDOG_EXIT = -1;

    /**
     * Shell Operation Terminated.
     */
    int SHELL_DIED = -2;

    /**
     * Shell Operation failure.
     */
    int SHELL_EXEC_FAILED = -3;

    /**
     * Shell running with wrong Uid.
     */
    int SHELL_WRONG_UID = -4;

    /**
     * Shell command is/are not found.
     */
    int COMMAND_NOT_FOUND = 127;

    /**
     * Shell command is not executable.
     */
    int COMMAND_NOT_EXECUTABLE = 126;

    /**
     * Shell is terminated.
     */
    int TERMINATED = 130;

    /**
     * Shell entry not found.
     */
    int SHELL_NOT_FOUND = -5;
}
