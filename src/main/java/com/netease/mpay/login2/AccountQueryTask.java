/*
 * Sends a set-password request to the server for one account in the background. It uses the stored
 * account name and token, plus two device ids: the guest record's deviceId and the id from the
 * store's device helper. It returns no data.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.SetPasswordRequest;

/**
 * Submits SetPasswordRequest for accountName with token; the caller starts the task (execute).
 */
public class AccountQueryTask extends AsyncTask2 {
	
	private String accountName;
	
	private String token;
	
	public AccountQueryTask(Activity activity, String serverUrl, String gameId, String accountName, String token, ResultCallback2<Void> callback) {
		super(activity, serverUrl, gameId, callback);
		
		this.accountName = accountName;
		this.token = token;
	}

	/**
	 * A ServerException thrown by the server call is not caught here. It passes up through
	 * runInBackground to the base task.
	 */
	protected Void submitRequest(AsyncTask2<Void>.TaskContext params) throws ServerException {
		return new ServerCall<Void>(context, serverUrl, gameId).call(
				new SetPasswordRequest(params.guestInfo.deviceId, accountName, token,
						params.store.getDeviceHelper().getDeviceId(context)));
	}

	@Override
	protected Object runInBackground(TaskContext params) throws ServerException {
		return submitRequest(params);
	}

}
