/*
 * Immutable snapshot of an ONU's TR-069 management state: whether the Inform report went out and
 * why not, how far config delivery from ITMS got, and the result of the last connection request.
 * All three are fixed in the constructor and only read afterwards.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * ITMS(TR-069) 状态: 上报状态、下发结果与远程连接状态
 */
public final class ItmsStatus {
    /**
     * The six NO_REPORT_* values each give a reason no Inform was sent; the rest describe a report
     * that was attempted, from REPORTING through its outcome or an interruption.
     */
    public enum InformState {
        NO_REPORT_GATEWAY_IS_BOOTING,
        NO_REPORT_NO_REMOTE_WAN_CONN,
        NO_REPORT_REMOTE_WAN_IS_INVALID,
        NO_REPORT_WAN_DNS_IS_NULL,
        NO_REPORT_INVALID_ACS_CONFIG,
        NO_REPORT_ACS_RESOLVE_FAIL,
        REPORTING,
        REPORTED_SUCCESS,
        REPORTED_NO_RESPONSE,
        REPORTED_AUTH_FAIL,
        SESSION_INTERRUPT,
        UNKNOWN_ERROR
    }

    public enum IssueResult {
        ITMS_NOT_ISSUE_CONFIG, ITMS_IS_ISSUING_CONFIG, ITMS_ISSUED_SUCCESS, ITMS_ISSUED_FAIL
    }

    public enum ConnReqState {
        NO_REMOTE_REQ, SESSION_INT, CONN_REQ_SUCCESS, CONN_REQ_FAIL
    }

    private final InformState informState;
    private final IssueResult issueResult;
    private final ConnReqState connReqState;

    /**
     * Any of the three may be null; nothing here checks them.
     */
    public ItmsStatus(InformState informState, IssueResult issueResult, ConnReqState connReqState) {
        this.informState = informState;
        this.issueResult = issueResult;
        this.connReqState = connReqState;
    }

    public InformState getInformState() {
        return informState;
    }

    public IssueResult getIssueResult() {
        return issueResult;
    }

    public ConnReqState getConnReqState() {
        return connReqState;
    }
}
