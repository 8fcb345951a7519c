/*
 * Replaces every stored task with the given list on a background thread: it clears the tasks table
 * and then adds the whole list, so afterwards the database holds exactly that list. A null list
 * leaves the database untouched.
 */
package com.EvdeRix.calendarstatusbase.Tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.EvdeRix.calendarstatusbase.Containers.BaseTaskAttr;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;

import java.util.List;

class AsyncPutTasksInDB extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<BaseTaskAttr> tasks;

    AsyncPutTasksInDB(Context _context, List<BaseTaskAttr> _tasks){
        context = _context;
        tasks = _tasks;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (tasks != null) {
            Database db = new Database(context);

            db.removeAllTasks();
            db.addListOfTasks(tasks);
        }

        return null;
    }
}
