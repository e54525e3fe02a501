package com.quarira.transkey;

// Input events: 0 a character, 1 a delete, 2 a clear.
public interface ITransKeyActionListenerEx {

	void input(int type);

}
