/*
 * Fragment that cancels tracked task results when its host stops. Results are held through weak
 * references, so the list does not keep them reachable. Every entry is dropped after each stop, so
 * a result must be added again to be cancelled on a later stop.
 */
package com.huawei.hmf.tasks.a;

import android.app.Fragment;

import com.huawei.hmf.tasks.ExecuteResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CancelOnStopFragment
    extends Fragment
{
    public final List<WeakReference<ExecuteResult<?>>> pendingResults = new ArrayList<>();

    @Override
    public final void onStop()
    {
        super.onStop();
        // Locks the list so additions from other threads cannot interleave with the cancel pass.
        synchronized (pendingResults)
        {
            Iterator<WeakReference<ExecuteResult<?>>> iterator = pendingResults.iterator();
            while (iterator.hasNext())
            {
                ExecuteResult<?> cancelable = iterator.next().get();
                // Tasks already garbage-collected are skipped; the list is then emptied.
                if (cancelable != null) {
                    cancelable.cancel();
                }
            }
            pendingResults.clear();
        }
    }
}
