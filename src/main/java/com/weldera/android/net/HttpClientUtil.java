/*
 * Performs HTTP calls over HttpURLConnection and returns the response headers and body in a map.
 * send and workSend do the work: they URL-encode parameters into a query string or request body,
 * or build a multipart body for uploads. They also attach and record a JSESSIONID cookie per
 * caller id in the shared static cookieMap. The public get/post/put/delete/upload/download
 * wrappers call send (workreportPost calls workSend) and return only the body entry. A session is
 * reused only when the same non-null id is passed to a later call against the same protocol, host
 * and port.
 */
package com.weldera.android.net;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpClientUtil {
	private static Map<String,Map<Object,String>> cookieMap = new ConcurrentHashMap<String,Map<Object,String>>();
	private static final String HTTP_GET = "GET";
	private static final String HTTP_POST = "POST";
	private static final String HTTP_PUT = "PUT";
	private static final String HTTP_DELETE = "DELETE";
	public static final String HTTP_UPLOAD = "UPLOAD";
	public static final String HTTP_DOWNLOAD = "DOWNLOAD";
	/**
	 * Keys of the map returned by send and workSend; the header entry holds conn.getHeaderFields()
	 * and the body entry holds a String or byte[].
	 */
	private static final String RESPONSE_HEADER = "hearder";
	private static final String RESPONSE_BODY = "body";
	/**
	 * Milliseconds kept as strings because they also go to System.setProperty; Integer.parseInt
	 * turns them into the connection timeouts.
	 */
	private static final String defaultConnectTimeout = "10000";
	private static final String defaultReadTimeout = "10000";
	
	/**
	 * workSend uses these 30-second values instead of the 10-second defaults.
	 */
	private static final String workreportConnectTimeout = "30000";
	private static final String workreportReadTimeout = "30000";
	
	/**
	 * Merged into every request's header map; on a key clash these values replace the caller's.
	 */
	private static Map<String,String> defaultRequestHeader = new HashMap<String,String>();
	static {		
		defaultRequestHeader.put("Accept", "*/*");
		defaultRequestHeader.put("Connection", "keep-alive");
		defaultRequestHeader.put("User-Agent", "android");
	}
	
	/**
	 * 发送请求
	 * @param url 请求路径
	 * @param requestHeader 请求头
	 * @param requestData 请求参数
	 * @param method 请求方法
	 * @param id 用户id
	 * @return Map 包含响应头和响应体的请求结果
	 * @throws Exception
	 */
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	public static Map<String, Object> send(String url, Map<String,Object> requestHeader, 
									   Map<String,Object> requestData, String method, Object id) throws Exception {
		// A null URL fails before any connection is opened.
		if(url == null)
			throw new Exception();
		String parstr = null;
		// UPLOAD skips encoding because its map holds a File under "file"; the multipart body is
		// built further down instead.
		if(requestData != null && !HTTP_UPLOAD.equals(method)) {
			parstr = prepareParam(requestData);
		}
		// For GET and DELETE the parameters become the query string, e.g. {a="x y"} gives
		// "?a=x+y".
		if((HTTP_GET.equals(method) || HTTP_DELETE.equals(method)) && parstr != null && parstr.trim().length() > 0) {
			url += "?" + parstr;
		}
		try {
			URL urlRequest = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)urlRequest.openConnection();
			// 设置请求的相关参数
			System.setProperty("sun.net.client.defaultConnectTimeout", defaultConnectTimeout);
			System.setProperty("sun.net.client.defaultReadTimeout", defaultReadTimeout);
			conn.setConnectTimeout(Integer.parseInt(defaultConnectTimeout));
			conn.setReadTimeout(Integer.parseInt(defaultReadTimeout));
			if(HTTP_GET.equals(method) || HTTP_DELETE.equals(method)) {
				conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			} else {
				conn.setDoInput(true);
			}
			// UPLOAD and DOWNLOAD are not HTTP verbs, so they go out as POST; any other method
			// string is passed to setRequestMethod unchanged.
			if(HTTP_UPLOAD.equals(method) || HTTP_DOWNLOAD.equals(method)) {
				conn.setRequestMethod(HTTP_POST);	
			} else {
				conn.setRequestMethod(method);	
			}			
			// Output is enabled only for methods that may write a body.
			conn.setDoOutput(!(HTTP_GET.equals(method) || HTTP_DELETE.equals(method)));
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			// 处理请求头，将请求头和默认请求头合并
			if(requestHeader == null)
				requestHeader = new HashMap();
			// putAll writes into the caller's map, which is then copied header by header onto the
			// connection.
			requestHeader.putAll(defaultRequestHeader);
			Object o = null;
			Iterator i = requestHeader.keySet().iterator();
			while(i.hasNext()) {
				String key = (String)i.next();
				o = requestHeader.get(key);
				conn.setRequestProperty(key, o == null ? null : o.toString());
			}
			String domain = null;
			Map<Object,String> domainSessionMap = null;
			// 从map中读取请求的session
			if(id != null) {
				domain = urlRequest.getProtocol() + "://" + urlRequest.getHost()  + ":" + urlRequest.getPort();
				domainSessionMap = cookieMap.get(domain);
				if(domainSessionMap != null) {
					String jsession = domainSessionMap.get(id);
					if(jsession != null) {
						conn.setRequestProperty("Cookie", jsession);
					}
				}
			}
			// 处理请求参数
			if((HTTP_POST.equals(method) || HTTP_PUT.equals(method) || HTTP_DOWNLOAD.equals(method)) && (parstr != null && parstr.trim().length() > 0 )) {		
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.write(parstr.getBytes("utf-8"));				
				out.flush();
				out.close();
			}
			// 处理上传时的请求
			if(HTTP_UPLOAD.equals(method)) {
				// The boundary includes the current time, and its Content-Type header is set
				// before getOutputStream, after which headers can no longer change.
				final String BOUNDARY = "----------------------" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY );
				StringBuilder sb = new StringBuilder();
				// Each entry except "file" becomes a text part; a null value gives an empty part.
				Iterator iter = requestData.keySet().iterator();
				while(iter.hasNext()) {
					String key = (String)iter.next();
					if(key == null || key.equals("file"))
						continue;
					Object v = requestData.get(key);
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"");
					sb.append(key);
					sb.append("\"\r\n\r\n");
					sb.append(v == null ? "" : v.toString());
					sb.append("\r\n");
				}
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");			
				// The "file" entry must be a File; its name becomes the filename of the last part,
				// whose bytes follow this header.
				File file = (File)requestData.get("file");
				sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
				sb.append(file.getName());
				sb.append("\"\r\n");
				sb.append("Content-Type:application/octet-stream\r\n\r\n");
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				InputStream in = null;
				// Streams the file in 1024-byte chunks. On an IOException the connection is
				// dropped and the error rethrown; the file and output streams are closed either
				// way.
				try {
					out.write(sb.toString().getBytes("utf-8"));
					in = new FileInputStream(file);
					byte[] bufferOut = new byte[1024];
					int bytes;
					while((bytes = in.read(bufferOut)) != -1) {
						out.write(bufferOut, 0, bytes);
					}
					// The closing boundary carries the trailing "--" that ends the multipart body.
					String foot = "\r\n--" + BOUNDARY + "--\r\n";
					out.write(foot.getBytes("utf-8"));
					out.flush();
				} catch (IOException e) {
					conn.disconnect();
					throw e;
				} finally {
					if(in != null)
						in.close();
					out.close();
				}
			}
	
			// 记录此次响应的session
			if(id != null) {
				// Reading a response header completes the request, so this must come after every
				// body write.
				String setCookie = conn.getHeaderField("Set-Cookie");
				System.out.println("Set-Cookie: " + setCookie);
				if(setCookie != null) {
					// Only a JSESSIONID of exactly 32 word characters followed by ";" is kept;
					// other cookies in the header are ignored.
					Pattern pattern = Pattern.compile("JSESSIONID=\\w{32};");
					Matcher matcher = pattern.matcher(setCookie);
					if(matcher.find()) {
						String jsession = matcher.group();
						// 若该域session的map不存在，则创建新的
						if(domainSessionMap == null) {
							domainSessionMap = new ConcurrentHashMap<Object,String>();
						}
						domainSessionMap.put(id, jsession);
						cookieMap.put(domain, domainSessionMap);
					}
				}
			}
			// 设置返回结果,包含响应头和响应体
			Map<String,Object> result = new HashMap<String,Object>();
			result.put(RESPONSE_HEADER, conn.getHeaderFields());	
			// Non-download bodies are always read as UTF-8 text.
			if(!HTTP_DOWNLOAD.equals(method)) {
				result.put(RESPONSE_BODY, readString(conn.getInputStream()));
			} else {
				InputStream in = conn.getInputStream();
				Map<String,List<String>> hmap = (Map<String,List<String>>)result.get(RESPONSE_HEADER);
				// Only the first Content-Type value is checked. Exactly "photo" keeps the raw
				// bytes, and anything else, e.g. "image/png", is read as text.
				String ctType = hmap.get("Content-Type").get(0);
				if("photo".equals(ctType)) {
					
					byte[] bb = toByteArray(in);
					result.put(RESPONSE_BODY,bb);
				} else {
					
					result.put(RESPONSE_BODY, readString(in));
				}
				
			}
			//断开连接
			conn.disconnect();
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 工作汇报的http请求
	 * @param url 请求路径
	 * @param requestHeader 请求头
	 * @param requestData 请求参数
	 * @param method 请求方法
	 * @param id 用户id
	 * @return Map 包含响应头和响应体的请求结果
	 * @throws Exception
	 */
	public static Map<String, Object> workSend(String url, Map<String,Object> requestHeader, 
			   Map<String,Object> requestData, String method, Object id) throws Exception {
			// Same flow as send, but with 30-second timeouts, output enabled for every method, and
			// an upload path without the try/finally cleanup.
			if(url == null)
				throw new Exception();
			String parstr = null;
			if(requestData != null && !HTTP_UPLOAD.equals(method)) {
				parstr = prepareParam(requestData);
			}
			if((HTTP_GET.equals(method) || HTTP_DELETE.equals(method)) && parstr != null && parstr.trim().length() > 0) {
				url += "?" + parstr;
			}
			try {
				URL urlRequest = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)urlRequest.openConnection();
				// 设置请求的相关参数
				System.setProperty("sun.net.client.defaultConnectTimeout", workreportConnectTimeout);
				System.setProperty("sun.net.client.defaultReadTimeout", workreportReadTimeout);
				conn.setConnectTimeout(Integer.parseInt(workreportConnectTimeout));
				conn.setReadTimeout(Integer.parseInt(workreportReadTimeout));
				if(HTTP_GET.equals(method) || HTTP_DELETE.equals(method)) {
					conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
				} else {
					conn.setDoInput(true);
				}
				if(HTTP_UPLOAD.equals(method) || HTTP_DOWNLOAD.equals(method)) {
					conn.setRequestMethod(HTTP_POST);	
				} else {
					conn.setRequestMethod(method);	
				}			
				// Unlike send, this does not depend on the method.
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				// 处理请求头，将请求头和默认请求头合并
				if(requestHeader == null)
					requestHeader = new HashMap();
				requestHeader.putAll(defaultRequestHeader);
				Object o = null;
				Iterator i = requestHeader.keySet().iterator();
				while(i.hasNext()) {
					String key = (String)i.next();
					o = requestHeader.get(key);
					conn.setRequestProperty(key, o == null ? null : o.toString());
				}
				String domain = null;
				Map<Object,String> domainSessionMap = null;
				// 从map中读取请求的session
				if(id != null) {
					domain = urlRequest.getProtocol() + "://" + urlRequest.getHost()  + ":" + urlRequest.getPort();
					domainSessionMap = cookieMap.get(domain);
					if(domainSessionMap != null) {
						String jsession = domainSessionMap.get(id);
						if(jsession != null) {
							conn.setRequestProperty("Cookie", jsession);
						}
					}
				}
				// 处理请求参数
				if((HTTP_POST.equals(method) || HTTP_PUT.equals(method) || HTTP_DOWNLOAD.equals(method)) && (parstr != null && parstr.trim().length() > 0 )) {		
					// The body must be written before the Set-Cookie read below, which completes
					// the request.
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					out.write(parstr.getBytes("utf-8"));				
					out.flush();
					out.close();
				}
				// 处理上传时的请求
				if(HTTP_UPLOAD.equals(method)) {
					final String BOUNDARY = "----------------------" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY );
					StringBuilder sb = new StringBuilder();
					Iterator iter = requestData.keySet().iterator();
					while(iter.hasNext()) {
						String key = (String)iter.next();
						if(key == null || key.equals("file"))
							continue;
						Object v = requestData.get(key);
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=\"");
						sb.append(key);
						sb.append("\"\r\n\r\n");
						sb.append(v == null ? "" : v.toString());
						sb.append("\r\n");
					}
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");			
					File file = (File)requestData.get("file");
					sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"");
					sb.append(file.getName());
					sb.append("\"\r\n");
					sb.append("Content-Type:application/octet-stream\r\n\r\n");
					// Same multipart layout as in send: fields, file header, raw file bytes,
					// closing boundary.
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					out.write(sb.toString().getBytes("utf-8"));
					InputStream in = new FileInputStream(file);
					byte[] bufferOut = new byte[1024];
					int bytes;
					while((bytes = in.read(bufferOut)) != -1) {
						out.write(bufferOut, 0, bytes);
					}
					in.close();
					String foot = "\r\n--" + BOUNDARY + "--\r\n";
					out.write(foot.getBytes("utf-8"));
					out.flush();
					out.close();
				}
		
				// 记录此次响应的session
				if(id != null) {
					// Same session capture as in send, shared through the same cookieMap, so
					// workSend and send reuse each other's sessions.
					String setCookie = conn.getHeaderField("Set-Cookie");
					System.out.println("Set-Cookie: " + setCookie);
					if(setCookie != null) {
						Pattern pattern = Pattern.compile("JSESSIONID=\\w{32};");
						Matcher matcher = pattern.matcher(setCookie);
						if(matcher.find()) {
							String jsession = matcher.group();
							// 若该域session的map不存在，则创建新的
							if(domainSessionMap == null) {
								domainSessionMap = new ConcurrentHashMap<Object,String>();
							}
							domainSessionMap.put(id, jsession);
							cookieMap.put(domain, domainSessionMap);
						}
					}
				}
				// 设置返回结果,包含响应头和响应体
				Map<String,Object> result = new HashMap<String,Object>();
				result.put(RESPONSE_HEADER, conn.getHeaderFields());	
				if(!HTTP_DOWNLOAD.equals(method)) {
					result.put(RESPONSE_BODY, readString(conn.getInputStream()));
				} else {
					InputStream in = conn.getInputStream();
					Map<String,List<String>> hmap = (Map<String,List<String>>)result.get(RESPONSE_HEADER);
					// Only an exact "photo" first Content-Type value yields byte[]; anything else
					// is read as UTF-8 text.
					String ctType = hmap.get("Content-Type").get(0);
					if("photo".equals(ctType)) {
						
						byte[] bb = toByteArray(in);
						result.put(RESPONSE_BODY,bb);
					} else {
						
						result.put(RESPONSE_BODY, readString(in));
					}
					
				}
				//断开连接
				conn.disconnect();
				return result;
			} catch (Exception e) {
				throw e;
			}
		}
	
	//InputStream 转 byte[]
	private static byte[] toByteArray(InputStream input) throws IOException {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    byte[] buffer = new byte[4096];
	    int n = 0;
	    while (-1 != (n = input.read(buffer))) {
	        output.write(buffer, 0, n);
	    }
	    return output.toByteArray();
	}
	
	/**
	 * readLine drops line terminators, so the lines are joined with nothing between them: "a\nb"
	 * comes back as "ab". The reader, and with it the stream, is closed afterwards.
	 */
	private static String readString(InputStream in) throws IOException{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuffer responseBody = new StringBuffer();
		String lines;
		while ((lines = reader.readLine()) != null) {
			responseBody.append(lines);
		}
		reader.close();
		return responseBody.toString();
	}
	
	/**
	 * 向目标服务器发送GET请求
	 * @param url 请求路径
	 * @param requestData 请求参数
	 * @param id 用户id
	 * @return 请求响应体信息,String类型
	 * @throws Exception 
	 */
	public static String get(String url, Map requestData, Object id) throws Exception {
		// The cast holds because non-download requests always store a String body.
		return (String)send(url, null,requestData, HTTP_GET, id).get(RESPONSE_BODY);
	}
	
	/**
	 * Sends no parameters and no id, so no session cookie is used.
	 */
	public static String get(String url) throws Exception {
		return get(url,null,null);
	}
	
	/**
	 * 向目标服务器发送POST请求
	 * @param url 请求路径
	 * @param requestData 请求参数
	 * @param id 用户id
	 * @return 请求响应体信息,String类型
	 * @throws Exception 
	 */
	public static String post(String url, Map requestData, Object id) throws Exception {
		return (String) send(url, null, requestData,HTTP_POST,id).get(RESPONSE_BODY);
	}
	
	/**
	 * 上报工作记录
	 * @throws Exception
	 */
	public static String workreportPost(String url, Map requestData, Object id) throws Exception {
		// Same as post but goes through workSend and so waits up to 30 seconds.
		return (String) workSend(url, null, requestData,HTTP_POST,id).get(RESPONSE_BODY);
	}
	
	/**
	 * 向目标服务器发送UPLOAD请求
	 * @param url 请求路径
	 * @param requestData 请求参数
	 * @param id 用户id
	 * @return 请求响应体信息,String类型
	 * @throws Exception 
	 */
	public static String upload(String url, Map requestData, Object id) throws Exception {
		// requestData must be non-null and hold a File under "file"; all other entries are sent as
		// text fields.
		return (String) send(url, null, requestData,HTTP_UPLOAD,id).get(RESPONSE_BODY);
	}
	
	/**
	 * 向目标服务器发送DOWNLOAD请求
	 * @param url 请求路径
	 * @param requestData 请求参数
	 * @param id 用户id
	 * @return 图片时为byte[]类型,否则为String类型
	 * @throws Exception 
	 */
	public static Object download(String url, Map requestData, Object id) throws Exception {
		// Returns byte[] or String depending on the response Content-Type, as decided in send.
		return send(url, null, requestData, HTTP_DOWNLOAD,id).get(RESPONSE_BODY);
	}
	
	/**
	 * 向目标服务器发送PUT请求
	 * @param url 请求路径
	 * @param requestData 请求参数
	 * @param id 用户id
	 * @return 请求响应体信息,String类型
	 * @throws Exception 
	 */
	public static String put(String url, Map requestData, Object id) throws Exception {
		return (String) send(url, null, requestData, HTTP_PUT, id).get(RESPONSE_BODY);
	}
	
	/**
	 * 向目标服务器发送删除请求(以PUT方式发送)
	 * @param url 请求路径
	 * @param requestData 请求参数
	 * @param id 用户id
	 * @return 请求响应体信息,String类型
	 * @throws Exception 
	 */
	public static String delete(String url, Map requestData, Object id) throws Exception {
		// Sends PUT, not DELETE, so the parameters travel in the request body rather than the
		// query string.
		return (String) send(url, null, requestData, HTTP_PUT, id).get(RESPONSE_BODY);
	}
	
	/**
	 * Sends no parameters and no id.
	 */
	public static String delete(String url) throws Exception {
		return delete(url, null, null);
	}
	
	/**
	 * 请求参数拼接，用指定的格式拼接请求参数
	 * @param paramMap 请求参数 Map类型
	 * @return 拼接好的请求参数 String类型
	 * @throws UnsupportedEncodingException 
	 */
	private static String prepareParam(Map<String,Object> paramMap) throws UnsupportedEncodingException {  
        // Keys are appended as given while values are URL-encoded as UTF-8, so {a="1", b="x y"}
        // gives "a=1&b=x+y" in the map's iteration order. An empty map gives "", and a null value
        // fails at toString.
        StringBuffer sb = new StringBuffer(); 
        if(!paramMap.isEmpty()) {  
        	for(Iterator<String> it = paramMap.keySet().iterator();it.hasNext();) {  
        		String key = it.next();  
        		String value = paramMap.get(key).toString();
        		if(sb.length()<1) {  
        			sb.append(key).append("=").append(URLEncoder.encode(value, "utf-8"));  //编码
        		} else {  
        			sb.append("&").append(key).append("=").append(URLEncoder.encode(value, "utf-8")); //编码
        		}  
        	}  
        	return sb.toString();  
        }
        return "";  
    }  
	
	/**
	 * Logs in through post with the username as id so the session cookie is stored, then downloads
	 * with the same id so that cookie is sent. The byte[] cast holds only when the response's
	 * Content-Type is "photo".
	 */
	public static void testUpload() throws Exception {
		String username = "user@mail.example";
		String pw = "PASSWORD_PLACEHOLDER";
		String loginUrl = "http://203.0.113.105:8080/app/login.yk";
		Map map = new HashMap();
		map.put("loginUserName" , username);
		map.put("loginPassword", pw);
		System.out.println(post(loginUrl, map, username));
		String upUrl = "http://203.0.113.105:8080/crm/attachment_ajaxDownload.yk";
		Map data = new HashMap();
		data.put("id", "d00bb96710154d9fa990aed81038ede8");
		byte[] bs = (byte[])download(upUrl, data, username);
	}
	
	/**
	 * Entry point that runs testUpload.
	 */
	public static void main(String[] args) throws Exception {
		Map map = new HashMap();
		map.put("userId", "15");
		map.put("tenantId", "6");
		map.put("ip","203.0.113.166");
		 testUpload();
	}
}
