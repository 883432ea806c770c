// Stand-in for the outside linx.lib library: written from its callers in this app.
package linx.lib.util.net;

public interface OnPostTaskListener {

    void onTaskFinished(String response, Object data, Service.Operation op, boolean success);
}
