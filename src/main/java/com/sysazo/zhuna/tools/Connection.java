/*
 * Runs one HTTP request on its own thread, parses the reply and reports the outcome by broadcast.
 * The constructor fixes the URL, the request kind (temp), a sub-kind used only by hotel searches
 * (type) and the Context used to broadcast. run then picks a parser by temp, stores the parsed
 * result through a Configs setter and broadcasts an action naming what was loaded. Receivers read
 * the result from Configs, so each setter runs before its sendIntent. Errors become a THREAD_FAIL
 * broadcast, except for temp 23, which sends nothing on failure.
 */
package com.sysazo.zhuna.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sysazo.zhuna.domain.Address;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.domain.RoomInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

/**
 * 联网类
 */
public class Connection extends Thread {

	/**
	 * Broadcast action strings that listeners must register for; several request kinds share
	 * THREAD_OVER or CONTROLLER_HOTEL, so receivers tell those apart by the temp extra.
	 */
	public static final String THREAD_OVER = "thread_over";
	public static final String THREAD_FAIL = "thread_fail";

	public static final String ROUTINE_SEARCH = "routine_search";

	public static final String REGIST = "regist";

	public static final String READ_FAQ = "read_faq";

	public static final String CONTROLLER_HOTEL = "controller_hotel";

	public static final String CRITIQUE = "critiquelist";

	public static final String ROUTINE_SEARCH_PAGE_ADD = "routine_search_page_add";

	public static final String VARIETY_HOTEL = "variety_hotel";

	public static final String CIRCUMJACENT_SEARCH = "circumjacent_search";

	public static final String CIRCUMJACENT_SEARCH_PAGE_ADD = "circumjacent_search_page_add";

	public static final String HOTEL_INFORMATION = "hotel_information";

	public static final String HOTEL_INFORMATION1 = "hotel_information1";

	public static final String ROOM_INFORMATION = "room_information";

	public static final String ORDER_INFORMATION = "order_information";

	public static final String ENTER = "enters";

	public static final String NO = "no";

	public static final String FIND_PASSWORD = "find_password";

	public static final String CITY = "city";

	public static final String SEARCH_STAY = "search_stay";

	public static final String GET_LOCAL = "getlocal";

	public static final String MAPKEY = "mapkey";

	public static final String ORDER_STATE = "order_state";

	public static final String GONGGAO = "gonggao";

	private String urlpath;

	private Context context;

	/**
	 * Selects the request and parser in run: 7 is a POST, the other handled values are GETs with
	 * their own reader. Values with no branch, such as 13, still connect but store and broadcast
	 * nothing.
	 */
	private int temp;

	/**
	 * Only read when temp is 3, to choose which hotel-search action to broadcast.
	 */
	private int type;

	private Readxml readxml = new Readxml();
	
	private ReadJson readjson = new ReadJson();

	/**
	 * Kept as a field so the finally blocks can disconnect it; it is set back to null at the end
	 * of each run.
	 */
	HttpURLConnection httpConnection;

	public Connection(String urlPath, int temp, int type, Context context) {
		this.urlpath = urlPath;

		this.temp = temp;

		this.type = type;

		this.context = context;
	}

	@Override
	public void run() {
		if (temp == 7) {
			OutputStream os = null;
			InputStream in = null;
			try {
				URL url = new URL(urlpath.substring(0, urlpath.indexOf("?")));
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setRequestProperty("Accept-Language", "zh-cn");
				httpConnection.setRequestMethod("POST");
				httpConnection.connect();
				os = httpConnection.getOutputStream();
				// getBytes uses the platform default charset for the body.
				os.write(urlpath.substring(urlpath.indexOf("?") + 1, urlpath.length()).getBytes());
				os.flush();
				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					in = httpConnection.getInputStream();
					Configs.setOrderResult(readxml.readorder(in));
					sendIntent(THREAD_OVER, urlpath, temp, type);
				} else {
					sendIntent(THREAD_FAIL, urlpath, temp, type);
				}
			} catch (MalformedURLException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} catch (IOException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} catch (ParserConfigurationException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} catch (SAXException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} catch (DOMException e) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			} finally {
				if (in != null) {
					try {
						in.close();
						in = null;
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
						os = null;
					} catch (IOException e) {
					}
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
					httpConnection = null;
				}
			}
			// The thread was built without a Runnable, so super.run does nothing; the return keeps
			// the GET path below from also running for temp 7.
			super.run();
			return;
		}
		InputStream is = null;
		try {
			URL url = new URL(urlpath);

			Log.e("http  urlpath ", urlpath);

			httpConnection = (HttpURLConnection) url.openConnection();

			httpConnection.setDoInput(true);

			httpConnection.setRequestProperty("Accept-Language", "zh-cn");

			httpConnection.setRequestMethod("GET");

			httpConnection.connect();

			int responseCode = httpConnection.getResponseCode();

			// Any status other than 200 counts as failure, including other 2xx codes.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = httpConnection.getInputStream();

				if (temp == 0) {

					Configs.setPassword(readxml.readPassword(is));
					sendIntent(FIND_PASSWORD, urlpath, temp, type);

				} else if (temp == 1) {

					Configs.setCitylist(readxml.readcity(is));

					sendIntent(CITY, urlpath, temp, type);

				} else if (temp == 2) {
					Configs.setChainlist(readxml.readchain(is));

					sendIntent(VARIETY_HOTEL, urlpath, temp, type);

				} else if (temp == 3) {

					// Cleared before parsing so a reply with no hotels leaves no stale list from
					// an earlier search.
					Configs.setHotellist(null);

					Vector<Hotel> hotellist = readxml.readhotel(is);

					// A null or empty list sends NO instead of a search action.
					if (hotellist != null && hotellist.size() > 0) {
						Configs.setHotellist(hotellist);

						// type 0 and 1 are routine search and its next page, 3 and 2 are nearby
						// search and its next page; any other type stores the list but broadcasts
						// nothing.
						if (type == 0) {
							sendIntent(ROUTINE_SEARCH, urlpath, temp, type);
						} else if (type == 1) {
							sendIntent(ROUTINE_SEARCH_PAGE_ADD, urlpath, temp, type);
						} else if (type == 3) {
							sendIntent(CIRCUMJACENT_SEARCH, urlpath, temp, type);
						} else if (type == 2) {
							sendIntent(CIRCUMJACENT_SEARCH_PAGE_ADD, urlpath, temp, type);
						}
					} else {
						sendIntent(NO, urlpath, temp, type);
					}
				} else if (temp == 4) {
					Configs.setHotel(readxml.readHotelInfo(is));

					sendIntent(HOTEL_INFORMATION, urlpath, temp, type);

				} else if (temp == 5) {

					Configs.setCritiquelist(readxml.readCritique(is));

					sendIntent(CRITIQUE, urlpath, temp, type);

				} else if (temp == 6) {
					// The room reply is read whole as UTF-8 text and parsed with Gson instead of a
					// Readxml reader.
					ByteArrayOutputStream resultData = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while (((len = is.read(buffer)) > -1)) {
						resultData.write(buffer, 0, len);
					}
					String respond = resultData.toString("utf-8");
					Gson gson = new Gson();
					String replaceStr = Readxml.replaceAll(respond);
					// Drops the first and last character of the cleaned text before parsing it as
					// one RoomInfo; a body shorter than two characters makes substring throw
					// IndexOutOfBoundsException, which the catch below turns into THREAD_FAIL.
					String resultStr = replaceStr.substring(1, replaceStr.length() - 1);
					Configs.setRoominfo(gson.fromJson(resultStr, RoomInfo.class));
					sendIntent(ROOM_INFORMATION, urlpath, temp, type);
				}

				else if (temp == 8) {
					Configs.setOrderlist(readxml.readOrderInfo(is));

					sendIntent(ORDER_INFORMATION, urlpath, temp, type);
				}

				else if (temp == 9) {

					Configs.setUser(readxml.readUser(is));
					// Marks the session as logged in once the user has been parsed.
					Configs.setLoginorout(true);

					sendIntent(ENTER, urlpath, temp, type);
				} else if (temp == 10) {

					Configs.setFaqlist(readxml.readfaq(is));

					sendIntent(READ_FAQ, urlpath, temp, type);
				} else if (temp == 11) {

					Configs.setFeedBack(readxml.readFeedBack(is));

					sendIntent(THREAD_OVER, urlpath, temp, type);
				}

				else if (temp == 12) {

					Configs.setLogin(readxml.readLogin(is));
					sendIntent(REGIST, urlpath, temp, type);
				} else if (temp == 14) {

					Configs.setDianping(readxml.readDianping(is));
					sendIntent(THREAD_OVER, urlpath, temp, type);
				} else if (temp == 15) {

					Configs.setMyHotellist(readxml.readMyHotel(is));

					sendIntent(SEARCH_STAY, urlpath, temp, type);

				} else if (temp == 16) {

					Configs.setControllerHotel(readxml.readControlHotel(is));
					// The cached my-hotel list is then updated through delhotel with the stored
					// hotel id; flag 1 here and flag 2 in the temp 20 branch let CONTROLLER_HOTEL
					// receivers tell the two cases apart.
					Configs.setMyHotellist(readxml.delhotel(Configs.getHotelid()));
					Configs.setFlag(1);
					sendIntent(CONTROLLER_HOTEL, urlpath, temp, type);
				} else if (temp == 17) {

					Configs.setMapkeylist(readxml.readmapkey(is));
					sendIntent(MAPKEY, urlpath, temp, type);
				} else if (temp == 18) {
					Configs.setGonggaolist(readxml.readgonggao(is));
					sendIntent(GONGGAO, urlpath, temp, type);
				} else if (temp == 19) {

					// Stores the list without sending any broadcast.
					Configs.setMyHotellist(readxml.readMyHotel(is));
				} else if (temp == 20) {
					Configs.setControllerHotel(readxml.readControlHotel(is));
					Configs.setMyHotellist(readxml.addhotel(Configs.getAddhotel()));
					Configs.setFlag(2);
					sendIntent(CONTROLLER_HOTEL, urlpath, temp, type);
				} else if (temp == 21) {
					Configs.setOrderstate(readxml.readOrderState(is));
					sendIntent(ORDER_STATE, urlpath, temp, type);

				} else if (temp == 22) {
					// Same parser as temp 4 but a separate action, so HOTEL_INFORMATION receivers
					// are not triggered.
					Configs.setHotel(readxml.readHotelInfo(is));
					sendIntent(HOTEL_INFORMATION1, urlpath, temp, type);

				} else if (temp == 23) {

					byte[] b = new byte[1024];
					int len = -1;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					while ((len = is.read(b)) != -1) {
						dos.write(b, 0, len);
					}

					byte[] data = baos.toByteArray();
					String content = new String(data, "utf-8");

					// Coordinates are stored only when ret is 1, with lon going to Y and lat to X;
					// GET_LOCAL is broadcast whatever ret is.
					Address address = readjson.getloction(content);
					if (address.ret == 1) {
						Configs.setY(Double.parseDouble(address.lon));
						Configs.setX(Double.parseDouble(address.lat));
						Configs.setCity(address.b_area);
						Configs.setAddress(address.address);
					}
					sendIntent(GET_LOCAL, urlpath, temp, type);
				}
				
				// Closed here on success; the finally block covers the exception paths.
				is.close();
				is = null;
			} else {

				// Location lookups (temp 23) never broadcast a failure, here or in any catch
				// below.
				if (temp != 23) {

					sendIntent(THREAD_FAIL, urlpath, temp, type);
				}

			}
		} catch (MalformedURLException e) {
			if (temp != 23) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			}
		} catch (IOException e) {
			if (temp != 23) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			}
		} catch (ParserConfigurationException e) {
			if (temp != 23) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			}
		} catch (SAXException e) {
			if (temp != 23) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			}
		} catch (DOMException e) {

			if (temp != 23) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			}
		} catch (IndexOutOfBoundsException | JsonParseException e) {
			// 房型回答为空或不是json
			if (temp != 23) {
				sendIntent(THREAD_FAIL, urlpath, temp, type);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {

				}
			}
			// Runs on success and failure alike, releasing the connection.
			if (httpConnection != null) {
				httpConnection.disconnect();
				httpConnection = null;
			}
		}
		super.run();
	}

	/**
	 * 发广播
	 */
	private void sendIntent(String action, String urlpath, int temp, int type) {
		// Each broadcast carries the URL plus temp and type each raised by one, so a temp 3, type
		// 0 request arrives with temp 4 and type 1.
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", urlpath);
		bundle.putInt("temp", temp + 1);
		bundle.putInt("type", type + 1);
		mIntent.putExtras(bundle);
		mIntent.setAction(action);
		context.sendBroadcast(mIntent);
	}

	@SuppressWarnings("unused")
	private String getURLhost(String url) {
		// 跳过开头的 "http://"
		int end = url.toLowerCase().indexOf('/', 7);
		return end == -1 ? url.substring(7) : url.substring(7, end);
	}

	/**
	 * Replaces every occurrence of oldString in line and returns the new string.
	 */
	public static String replace(String line, String oldString, String newString) {

		int oLength = oldString.length();
		int i = 0;
		while (i + oLength <= line.length()) {
			i = line.indexOf(oldString, i);
			if (i == -1) {
				break;
			}
			// For example replace("aaa", "a", "aa") gives "aaaaaa", because each search resumes
			// past the inserted text instead of matching inside it.
			line = line.substring(0, i) + newString + line.substring(i + oLength);
			// 从替换后文本之后继续查找
			i += newString.length();
		}
		return line;

	}

}
