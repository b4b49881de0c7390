/*
 * Uploads a file, or a byte array held in the state, to one URL as a hand-built multipart POST and
 * reads the JSON reply. execute stores the state and listener and runs uploadChunks synchronously
 * on the calling thread. uploadChunks takes a chunk of at most 5,120,000 bytes from the array or
 * the file and sends it through postChunk. A reply with error 0 fills in the url and token and
 * ends the loop with onSuccess. A read, HTTP or JSON failure, or a nonzero error, calls onFailure
 * and breaks, so each pass ends with exactly one callback.
 */
package com.altaro.boss.utils.upload;

import com.altaro.boss.api.ApiConfig;
import com.altaro.boss.utils.BitmapUtils;
import com.altaro.boss.utils.GzipUtil;
import com.altaro.boss.utils.AppUtils;
import com.altaro.boss.utils.cropimage.CropUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask {
	/**
	 * These are the values written into UploadState.status.
	 */
	public final int statusSuccess = 0;
	public final int statusFailed = 1;
	public final int statusUploading = 2;

	private TaskListener listener = null;
	private UploadState state = null;
	private String uploadUrl = null;

	/**
	 * Carries the input, filePath and optional data, and the output, status, url, token and
	 * message, between the task and its listener.
	 */
	public static class UploadState {
		public String url;
		public String token;
		public String message;
		public String filePath;
		public byte[] data;
		public int status;
	}

	public interface TaskListener {
		void onFailure(UploadState state);

		void onSuccess(UploadState state);
	}

	public UploadTask(String url) {
		uploadUrl = url;
	}

	public void execute(UploadState state, TaskListener listener) {
		this.listener = listener;
		this.state = state;
		uploadChunks();
	}

	private void uploadChunks() {
		final long defaultChunkSize = 5120 * 1000;
		File file = null;
		long fileSize = 0;
		// In-memory data takes priority over the file, and filePath is then used only for the name
		// suffix. With neither, or an empty file, fileSize stays 0, the loop never runs and no
		// callback fires.
		if (state.data != null) {
			file = AppUtils.getFile(state.filePath);
			fileSize = state.data.length;
		} else {
			if (state.filePath != null) {
				file = AppUtils.getFile(state.filePath);
				fileSize = file.length();
			}
		}

		int start = 0;
		while (start < fileSize) {
			String url = uploadUrl;
			// The chunk is the full 5,120,000 bytes when that much remains, otherwise the rest,
			// e.g. a 3,000,000-byte file gives a single 3,000,000-byte chunk.
			int size = (int) (fileSize - start);
			if (defaultChunkSize + start <= fileSize) {
				size = (int) defaultChunkSize;
			}
			byte[] chunkData = new byte[size];
			// The image suffix of filePath becomes both the multipart filename extension and the
			// image content type.
			String postfix = BitmapUtils.getImageSuffix(state.filePath);
			if (state.data != null) {
				System.arraycopy(state.data, start, chunkData, 0, size);
			} else {
				if (state.filePath != null) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						// Seeks to start, then loops because read may return fewer bytes than
						// asked; hitting end of file before the chunk is full counts as a failure.
						fis.getChannel().position(start);
						int read = 0;
						while (read < size) {
							int n = fis.read(chunkData, read, size - read);
							if (n < 0) {
								throw new IOException("Unexpected end of file");
							}
							read += n;
						}
					} catch (Exception e) {
						e.printStackTrace();
						state.status = statusFailed;
						state.message = "";
						if (listener != null) {
							listener.onFailure(state);
						}
						break;
					} finally {
						CropUtil.closeSilently(fis);
					}
				}
			}
			String result = postChunk(chunkData, postfix, url);
			// postChunk returns null for any failed request or an unusable reply.
			if (result == null) {
				if (state != null) {
					state.status = statusFailed;
					state.message = "";
				}
				if (listener != null) {
					listener.onFailure(state);
				}
				break;
			} else {
				if (state != null) {
					state.status = statusUploading;
					String token;
					String imgUrl;
					String jsonMessage = "";
					try {
						JSONObject json = new JSONObject(result);
						int intStatus = AppUtils.getJsonInt(json, "error");

						// An "error" value of 0 is taken as success, and the url is read from the
						// reply.
						if (intStatus == 0) {
							imgUrl = AppUtils.getJsonString(json, "url");
							// The token comes from ApiConfig, not from the reply.
							token = ApiConfig.getToken();
							if (state != null) {
								state.status = statusSuccess;
								state.url = imgUrl;
								state.token = token;
							}
							// Moving start to fileSize ends the loop after success.
							start = (int) fileSize;
							if (listener != null) {
								listener.onSuccess(state);
							}
						} else {
							jsonMessage = AppUtils.getJsonString(json, "message");
							if (state != null) {
								state.status = statusFailed;
								state.message = jsonMessage;
							}
							if (listener != null) {
								listener.onFailure(state);
							}
							break;
						}
					} catch (JSONException e) {
						if (state != null) {
							state.status = statusFailed;
							state.message = jsonMessage;
						}
						if (listener != null) {
							listener.onFailure(state);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Timeouts are 100 s to connect and 200 s to read. The result is the reply text after a JSON
	 * round trip; it is null when there is no chunk, the status is not 200, the reply has no
	 * positive Content-Length, or any step throws.
	 */
	private String postChunk(final byte[] chunkData, final String postfix, final String chunkUrl) {
		String result = null;
		HttpResponse response = null;
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 100000);
		HttpConnectionParams.setSoTimeout(httpParams, 200000);

		HttpClient httpClient = new DefaultHttpClient(httpParams);

		try {
			if (chunkData != null) {
				HttpPost post = new HttpPost(chunkUrl);
				// The body is built by hand: an opening boundary and part headers naming the field
				// "uploadify" and file "1.<suffix>", then the raw bytes, then the closing
				// boundary, all using the boundary declared in this header.
				post.setHeader("Content-Type", "multipart/form-data; boundary=7dbfa4406b6");
				post.setHeader("Accept-Encoding", "identity");
				byte[] buffer = ("\r\n\r\n--7dbfa4406b6\r\n"
						+ "Content-Disposition: form-data; name=\"uploadify\"; filename=\"1." + postfix + "\"\r\n"
						+ "Content-Type: image/" + postfix + "\r\n\r\n").getBytes();
				byte[] end = "\r\n--7dbfa4406b6--\r\n".getBytes();

				byte[] postData = new byte[buffer.length + chunkData.length + end.length];
				System.arraycopy(buffer, 0, postData, 0, buffer.length);
				int postIndex = buffer.length + 0;
				// 2nd: file data
				System.arraycopy(chunkData, 0, postData, postIndex, chunkData.length);
				postIndex = postIndex + chunkData.length;
				// 3rd: end
				System.arraycopy(end, 0, postData, postIndex, end.length);
				postIndex = postIndex + end.length;
				AppUtils.bytesToString(postData);
				HttpEntity httpEntity = new ByteArrayEntity(postData);
				post.setEntity(httpEntity);
				response = httpClient.execute(post);
			}

			if (response != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					int contentLen = (int) response.getEntity().getContentLength();
					if (contentLen > 0) {
						byte[] bytes = new byte[contentLen];
						InputStream is = response.getEntity().getContent();

						// Keeps reading until contentLen bytes are in the buffer, since one read
						// may return fewer.
						for (int len = 0; len < contentLen; len += is.read(bytes, len, contentLen - len)) {

						}
						is.close();

						if (GzipUtil.isGzipped(response)) {
							bytes = GzipUtil.unzip(bytes);
						}
						String str = AppUtils.bytesToString(bytes);
						// Parsing and reserialising makes a non-JSON reply throw, which the catch
						// turns into a null result.
						result = new JSONObject(str).toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own client, and its connections are shut down on every path.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
