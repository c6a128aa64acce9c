package com.zaldetra.ctm.cmsap.test;

/**
 * This action is used by cmtest_sap tool to test connection to SAP system
 */
public class TestConnectionAction extends SAPJobAction {

    /**
     * Constructor.
     *
     * @param sapcmbeCommand
     *            an SapcmbeCommand object.
     */
    public TestConnectionAction(SapcmbeCommand sapcmbeCommand) {
        super(sapcmbeCommand);
    }

    /**
     * Prints only the logon duration. logout and the timing report run even when login fails, and
     * the exception is rethrown unchanged.
     */
    @Override
    void execute() throws Exception {
        try {
            login();
            System.out.println("Total time taken for job execution (ms): " + (this.actionEndTime - this.actionStartTime));
        } catch (Exception e) {
            throw e;
        } finally {
            logout();
            printApiStartEnd(getSapcmbeCommand().isTracerEnabled());
        }
    }

}
