/*
 * Mutable holder for one file's progress: the file and its batch, a status that starts at
 * NO_ORGANISATION, and the message, header and response texts and print start time that are filled
 * in as the job is processed.
 */
package se.garravo.speedfeed.batch;

import java.io.File;

/**
 * One PDF file to be sent, within its batch. A new job has no organisation yet.
 */
public class Job {

    /**
     * The tests treat DONE, WARNING and ERROR as end states that a finished job stays in.
     */
    public enum Status {
        NO_ORGANISATION, WAITING, ONGOING, DONE, WARNING, ERROR
    }

    /**
     * The tests reach the organisation a job was sent for through its batch.
     */
    private Batch batch;
    private File file;
    private Status status = Status.NO_ORGANISATION;
    private String message;
    private String header;
    private String response;
    /**
     * Zero places the start far in the past; the tests set it so that a finished job is old enough
     * to leave the job table.
     */
    private long printStartInMilliseconds;

    public Batch getBatch() {
        return batch;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public long getPrintStartInMilliseconds() {
        return printStartInMilliseconds;
    }

    public void setPrintStartInMilliseconds(long printStartInMilliseconds) {
        this.printStartInMilliseconds = printStartInMilliseconds;
    }
}
