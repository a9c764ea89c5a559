/*
 * Stand-in for the Bmob cloud SDK's query (cn.bmob.v3), which no registry serves. Its only caller is
 * the version check of the energy history screen, which works as a licence server: this stand-in
 * always refuses, answering no version found with an exception, so the check stays in force.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        return this;
    }

    public void findObjects(FindListener<T> listener) {
        listener.done(null, new BmobException("no version found"));
    }
}
