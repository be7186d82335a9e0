/*
 * Looks up employees on an AsyncTask. The task shows a blocking progress dialog and builds a GET
 * URL to the HR service from the search text, sent as a name or as a PF number. It calls
 * ServiceHandler.makeServiceCall off the main thread, then on the UI thread opens TransactionList
 * with the raw response or shows a failure dialog. The progressDialog field is created in
 * onPreExecute and dismissed at the end of handleResult.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferToServer {
	/**
	 * Used as the context for dialogs, the base URL string resource and ServiceHandler, and to
	 * start TransactionList.
	 */
	private Activity activity;
	private ProgressDialog progressDialog;

	public TransferToServer(Activity activity) {
		super();
		this.activity = activity;

	}

	/**
	 * A SearchBy of exactly "name" sends the text as a name; any other value sends it as a PF
	 * number.
	 */
	public void insertTabServer(String SearchText, String SearchBy) {

		new EmployeeLookupTask().execute(new String[] { SearchText, SearchBy });

	}

	/**
	 * Passes only the text, so requestEmployee defaults SearchBy to "" and searches by PF number.
	 */
	public void undertaking(String SearchText) {

		new EmployeeLookupTask().execute(new String[] { SearchText });

	}

	/**
	 * Takes {SearchText, optional SearchBy} and produces {tag, body}, where tag is "Timeout" or
	 * null.
	 */
	class EmployeeLookupTask extends AsyncTask<String, Void, String[]> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progress dialog begin
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Please wait...");
			// Not cancelable, so the user cannot dismiss it before handleResult runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Runs on the background thread, keeping the network call off the main thread.
			return requestEmployee(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread, which is where dialogs and startActivity are called.
			handleResult(result);
		}

		protected String[] requestEmployee(String... params) {
			String serverResponse ;
			String responseTag = null;
			String url = "";
			String SearchText = params[0];
			String SearchBy = params.length > 1 ? params[1] : "";
			String PFNo = SearchText;
			String KnownAs = "";
			// The base URL comes from the base_url_uat string resource.
			String base_url = activity.getString(R.string.base_url_uat);

			// a name search sends the encoded text as name, any other search sends it as the PF number
			if (SearchBy.equals("name")) {
				try {
					KnownAs = URLEncoder.encode(SearchText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					KnownAs = "";
				}
				PFNo = "";
			} else {
				try {
					PFNo = URLEncoder.encode(SearchText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					PFNo = "";
				}
			}
			// Both values are URL-encoded. PF "12345" gives empId=12345&name=, and name "A B"
			// gives empId=&name=A+B.
			url = base_url + "/HRServices?sa=LocateanEmployee.v1&empId="
					+ PFNo + "&name=" + KnownAs;

			ServiceHandler service = new ServiceHandler(activity);

			Log.d("Msg in main112", url);

			try {

				serverResponse = service
						.makeServiceCall(url, "GET");

				// On success the tag stays null and handleResult decides from the body alone.
				responseTag = null;

			} catch (ConnectTimeoutException e) {
				// Connect timeouts, socket timeouts and refused connections all map to "Timeout";
				// the other failures below leave the tag null and only null the body.
				responseTag = "Timeout";
				serverResponse = null;

			} catch (SocketTimeoutException e) {
				responseTag = "Timeout";
				serverResponse = null;

			} catch (ConnectException e) {
				responseTag = "Timeout";
				serverResponse = null;

			} catch (CertificateException e) {
				e.printStackTrace();
				serverResponse = null;

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				serverResponse = null;

			} catch (KeyStoreException e) {
				e.printStackTrace();
				serverResponse = null;

			} catch (IOException e) {
				e.printStackTrace();
				serverResponse = null;

			} catch (KeyManagementException e) {

				e.printStackTrace();
				serverResponse = null;

			}

			// A timeout gives {"Timeout", null}; a reply gives {null, body}.
			return new String[] { responseTag, serverResponse };

		}

		protected void handleResult(String[] result) {
			super.onPostExecute(result);
			String serverResponse = result[1];

			// A timeout and any other failure both show the same "Record is not available!!"
			// dialog.
			if ("Timeout".equalsIgnoreCase(result[0]) || serverResponse == null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						activity).setTitle("Failed")
						.setMessage("Record is not available!!")
						.setPositiveButton(R.string.ok_btn_title, null)
						.setCancelable(false);
				alertDialogBuilder.show();

			} else {

				try {
					JSONObject jsonObjRecv = new JSONObject(serverResponse);
					// Throws when "response" is missing, so such a body reaches the catch even if
					// status is "S".
					JSONObject response = jsonObjRecv
							.getJSONObject("response");

					// On status "S" the whole raw response string is handed on, and
					// TransactionList reads response.employeeArr from it.
					if (jsonObjRecv.getString("status").equals("S")) {

						Intent intent = new Intent(
								activity.getApplicationContext(),
								TransactionList.class);
						intent.putExtra("JSON_EXTRA", serverResponse);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);

					} else {

						// Any other status shows the server's FaultMessage from the response
						// object.
						String errorMsg = jsonObjRecv.getJSONObject("response")
								.getString("FaultMessage");

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity).setTitle("Failed")
								.setMessage(errorMsg)
								.setPositiveButton(R.string.ok_btn_title, null)
								.setCancelable(false);
						alertDialogBuilder.show();

					}

				} catch (JSONException e) {

					// A JSON error shows no dialog; it is only printed and logged.
					e.printStackTrace();
					Log.d("Msg1", e.getMessage());
				}
			}

			// Reached after every branch, including the JSON catch, so the dialog is always
			// dismissed here.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}

	}
}
