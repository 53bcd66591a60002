package com.mimopay;

import java.util.ArrayList;

/** Stand-in for the Mimopay SDK: receives a payment's status (SUCCESS, ERROR, FATALERROR) and messages. */
public interface MimopayInterface {
	void onReturn(String status, ArrayList<String> messages);
}
