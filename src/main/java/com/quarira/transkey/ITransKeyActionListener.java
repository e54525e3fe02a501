package com.quarira.transkey;

import android.content.Intent;

// The host's listener: the result Intent on done or cancel.
public interface ITransKeyActionListener {

	void done(Intent data);

	void cancel(Intent data);

}
