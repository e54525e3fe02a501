package com.quarira.transkey;

// Called instead of the built-in alerts when the input is below the minimum or at the maximum length.
public interface ITransKeyCallbackListener {

	void minTextSizeCallback();

	void maxTextSizeCallback();

}
