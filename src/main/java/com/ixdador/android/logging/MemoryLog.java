/*
 * Keeps the most recent log lines in memory as JSON strings and can send them out through an email
 * share chooser. A single lazily created instance holds a bounded queue. println appends to it and
 * evicts the oldest entry when full, and shipOff empties the queue into one JSON array.
 */
package com.ixdador.android.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryLog extends SimpleLoggerBase {
  private static final int DEFAULT_COUNT = 100;
  private static MemoryLog instance;
  private final LinkedBlockingQueue<String> queue;

  private MemoryLog(int size) {
    this.queue = new LinkedBlockingQueue<String>(size);
    instance = this;
  }

  public static MemoryLog get() {
    return get(0);
  }

  /**
   * The count only applies when the instance is first created; later calls return the existing
   * one. A zero or negative count falls back to 100.
   */
  public static MemoryLog get(int count) {
    if (null == instance) {
      new MemoryLog(count <= 0 ? DEFAULT_COUNT : count);
    }
    return instance;
  }

  @Override
  public int println(int priority, String tag, String msg) {
    try {
      // Remove first if needing to make room
      if (queue.remainingCapacity() == 0) {
        queue.poll();
      }
      String json = new JSONObject().put("priority", priority).put("tag", tag).put(
        "message", msg).toString();
      // Retries with further eviction in case another thread filled the freed slot. The returned
      // value is the JSON length in characters.
      while (!queue.offer(json)) {
        queue.poll();
      }
      return json.length();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public void shipOff(Context ctx) {
    List<String> array = new ArrayList<String>();
    queue.drainTo(array);
    JSONArray jsonArray = new JSONArray();
    for (String s : array) {
      try {
        jsonArray.put(new JSONObject(s));
      } catch (JSONException e) {
        jsonArray.put(s);
      }
    }
    Intent i = new Intent(Intent.ACTION_SEND);
    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"memory-log@mail.example"});
    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "MemoryLogDump");
    i.putExtra(Intent.EXTRA_TEXT, jsonArray.toString());
    i.setType("message/rfc822");
    i = Intent.createChooser(i, "Choose an Email client :");
    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
    if (!(ctx instanceof Activity)) {
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    ctx.startActivity(i);
  }
}
