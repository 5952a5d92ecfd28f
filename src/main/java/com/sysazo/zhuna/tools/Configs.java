/*
 * Holds app-wide state as static fields behind static getters and setters, so any screen can store
 * a value and a later screen can read it back. Nothing is computed. Each getter returns exactly
 * what the last setter stored, or the field's initial value if no setter has run. A getter used
 * before its setter gives null for objects and lists, 0 or false for numbers and flags, or the
 * default string shown on the field. All members are static, so no instance is needed.
 */
package com.sysazo.zhuna.tools;

import com.sysazo.zhuna.domain.Chain;
import com.sysazo.zhuna.domain.City;
import com.sysazo.zhuna.domain.ControllerHotel;
import com.sysazo.zhuna.domain.Critique;
import com.sysazo.zhuna.domain.Dianping;
import com.sysazo.zhuna.domain.Faq;
import com.sysazo.zhuna.domain.FeedBack;
import com.sysazo.zhuna.domain.GongGao;
import com.sysazo.zhuna.domain.Hotel;
import com.sysazo.zhuna.domain.Login;
import com.sysazo.zhuna.domain.MapKey;
import com.sysazo.zhuna.domain.MyHotel;
import com.sysazo.zhuna.domain.Order;
import com.sysazo.zhuna.domain.Password;
import com.sysazo.zhuna.domain.Room;
import com.sysazo.zhuna.domain.RoomInfo;
import com.sysazo.zhuna.domain.UploadMessage;
import com.sysazo.zhuna.domain.User;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 应用的全局变量
 */
public class Configs {

    /**
     * Starts with a fixed code, so getChannel returns it until setChannel replaces it.
     */
    private static String channel = "Z012";// 渠道号
    /**
     * Both coordinates start at 0.0 and stay there until setX or setY runs, so an unset position
     * reads the same as a real one at 0.0.
     */
    private static double x;//纬度
    private static  double y;//经度
    /**
     * city and the other String fields without an initializer start null; getCity returns null
     * until setCity is called.
     */
    private static  String city;
    private static UploadMessage uploadMessage;

    /**
     * Holds one Order on its own, apart from orderlist; setting either leaves the other unchanged.
     */
    private static Order orderstate;
    private static String rules;
    private static String orderid;
    private static String key;
    private static String hotelid;
    /**
     * The only public field and the only raw Vector: code can assign it directly as well as
     * through setHotelData, and its elements come back as Object, so readers cast them.
     */
    public static Vector hotelData;
    private static Vector<Chain> chainlist;
    
    private static Vector<Hotel> hotellist;
    private static Hotel addhotel;
    private static Vector<City> citylist;
    
    private static Vector<Critique> critiquelist;
    private static Vector<Room> roomlist;
    private static Vector<Order> orderlist;
    /**
     * orderResult, note, tm1, tm2, intodate and offdate start as empty strings, so string methods
     * on their getters' results work before any setter runs, unlike the null-initialized String
     * fields.
     */
    private static String orderResult = "";
    private static User user;
    private static Vector<Faq> faqlist;
    private static FeedBack feedBack;
    private static Login login;
    private static Password password;
    private static Dianping dianping;
    private static ControllerHotel controllerHotel;
    private static Vector<MyHotel> myHotellist;
    private static boolean loginorout=false;
    private static Vector<MapKey> mapkeylist;
    private static Vector<GongGao> gonggaolist;
    private static Hotel hotel;
    private static int orderwhich;
    private static int oftenwhich;
    /**
     * Each list entry is a map from String to Object, so readers must cast the values they take
     * out.
     */
    private static List<Map<String, Object>> chooceData;
    private static String note = "";
    /**
     * flag, flags, click, click1, check, p, price, from, orderwhich and oftenwhich are ints
     * starting at 0; no setter checks the range, so any int stored is returned unchanged, negative
     * numbers included.
     */
    private static int flag = 0;
    private static int click = 0;
    private static int click1 = 0;
    private static boolean re=false;
    /**
     * Fallback text kept until setAddress stores a real address.
     */
    private static String address = "无法获取地理信息";
    private static int check = 0;
    private static String tm1 = "";
    private static String tm2 = "";
    private static int price=0;
    private static int from=0;
    private static int flags=0;
	private static int p = 0;
	private static String intodate="";
	private static String offdate="";
	private static RoomInfo roominfo;
    

    public static String getChannel() {
        return channel;
    }

    /**
     * Null is stored as given; getChannel then returns null instead of the initial code.
     */
    public static void setChannel(String channel) {
        Configs.channel = channel;
    }
    public static int getFlags() {
		return flags;
	}

	public static void setFlags(int flags) {
		Configs.flags = flags;
	}
	public static String getAddress() {
		return address;
	}

	/**
	 * Overwrites the fallback text for good; passing null makes getAddress return null rather than
	 * the fallback.
	 */
	public static void setAddress(String address) {
		Configs.address = address;
	}

	public static int getClick() {
		return click;
	}

	public static void setClick(int click) {
		Configs.click = click;
	}
	 public static double getX() {
			return x;
		}

		/**
		 * Stores the coordinate as given with no range check.
		 */
		public static void setX(double x) {
			Configs.x = x;
		}

		public static double getY() {
			return y;
		}

		public static void setY(double y) {
			Configs.y = y;
		}
		public static String getCity() {
			return city;
		}

		public static void setCity(String city) {
			Configs.city = city;
		}

    
    
    public static UploadMessage getUploadMessage() {
        return uploadMessage;
    }

    public static void setUploadMessage(UploadMessage uploadMessage) {
        Configs.uploadMessage = uploadMessage;
    }

    public static Order getOrderstate() {
        return orderstate;
    }

    public static void setOrderstate(Order orderstate) {
        Configs.orderstate = orderstate;
    }

    public static String getRules() {
        return rules;
    }
    public static void setRules(String rules) {
        Configs.rules = rules;
    }
    public static String getOrderid() {
        return orderid;
    }
    public static void setOrderid(String orderid) {
        Configs.orderid = orderid;
    }
    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        Configs.key = key;
    }

    public static String getHotelid() {
        return hotelid;
    }
    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int flag) {
        Configs.flag = flag;
    }
    public static void setHotelid(String hotelid) {
        Configs.hotelid = hotelid;
    }
    /**
     * Returns the stored Vector itself, so adding to or clearing the result changes what every
     * later caller of this getter sees.
     */
    public static Vector<Chain> getChainlist() {
        return chainlist;
    }
    /**
     * Keeps a reference to the caller's Vector; changes the caller makes to it later show up here
     * too.
     */
    public static void setChainlist(Vector<Chain> chainlist) {
        Configs.chainlist = chainlist;
    }
    
    public static Vector<Hotel> getHotellist() {
        return hotellist;
    }
    
    /**
     * Replaces the whole hotel list; the previous Vector is dropped, not merged.
     */
    public static void setHotellist(Vector<Hotel> hotellist) {
        Configs.hotellist = hotellist;
    }
    public static String getNote() {
        return note;
    }

    public static void setNote(String note) {
        Configs.note = note;
    }

    /**
     * addhotel and hotel are two separate Hotel slots with their own setters; setting one does not
     * affect the other.
     */
    public static Hotel getAddhotel() {
        return addhotel;
    }

    public static void setAddhotel(Hotel addhotel) {
        Configs.addhotel = addhotel;
    }

    /**
     * Returns the raw Vector, whose elements come back as Object.
     */
    public static Vector getHotelData() {
        return hotelData;
    }

    /**
     * Writes the same field a caller could also assign directly, since hotelData is public.
     */
    public static void setHotelData(Vector hotelData) {
        Configs.hotelData = hotelData;
    }

    public static Vector<City> getCitylist() {
        return citylist;
    }

    public static void setCitylist(Vector<City> citylist) {
        Configs.citylist = citylist;
    }
    public static void setHotel(Hotel hotel) {
        Configs.hotel = hotel;
    }
    public static Hotel getHotel() {
        return hotel;
    }

    public static void setCritiquelist(Vector<Critique> critiquelist) {
        Configs.critiquelist = critiquelist;
    }

    public static Vector<Critique> getCritiquelist() {
        return critiquelist;
    }
    
    public static void setRoomlist(Vector<Room> roomlist) {
        Configs.roomlist = roomlist;
    }

    public static Vector<Room> getRoomlist() {
        return roomlist;
    }
    /**
     * Storing null replaces the empty-string default, so getOrderResult can then return null.
     */
    public static void setOrderResult(String orderResult) {
        Configs.orderResult = orderResult;
    }
    public static String getOrderResult() {
        return orderResult;
    }
    public static void setOrderlist(Vector<Order> orderlist) {
        Configs.orderlist = orderlist;
    }

    public static Vector<Order> getOrderlist() {
        return orderlist;
    }
    /**
     * user, login and password are separate slots; setting one does not update the others.
     */
    public static void setUser(User user) {
        Configs.user = user;
    }
    public static User getUser() {
        return user;
    }

    public static void setFaqlist(Vector<Faq> faqlist) {
        Configs.faqlist = faqlist;
    }
    public static Vector<Faq> getFaqlist() {
        return faqlist;
    }
    public static void setFeedBack(FeedBack feedBack) {
        Configs.feedBack = feedBack;
    }
    public static FeedBack getFeedBack() {
        return feedBack;
    }
    public static void setLogin(Login login) {
        Configs.login = login;
    }
    public static Login getLogin() {
        return login;
    }
    public static void setPassword(Password password) {
        Configs.password = password;
    }
    public static Password getPassword() {
        return password;
    }
    public static void setDianping(Dianping dianping) {
        Configs.dianping = dianping;
    }
    public static Dianping getDianping() {
        return dianping;
    }
    public static void setControllerHotel(ControllerHotel controllerHotel) {
        Configs.controllerHotel = controllerHotel;
    }
    public static ControllerHotel getControllerHotel() {
        return controllerHotel;
    }

    public static void setMyHotellist(Vector<MyHotel> myHotellist) {
        Configs.myHotellist = myHotellist;
    }
    public static Vector<MyHotel> getMyHotellist() {
        return myHotellist;
    }

    public static void setMapkeylist(Vector<MapKey> mapkeylist) {
        Configs.mapkeylist = mapkeylist;
    }

    public static Vector<MapKey> getMapkeylist() {
        return mapkeylist;
    }
    public static void setGonggaolist(Vector<GongGao> gonggaolist) {
        Configs.gonggaolist = gonggaolist;
    }

    public static Vector<GongGao> getGonggaolist() {
        return gonggaolist;
    }

    public static int getOrderwhich() {
        return orderwhich;
    }

    public static void setOrderwhich(int orderwhich) {
        Configs.orderwhich = orderwhich;
    }

    public static int getOftenwhich() {
        return oftenwhich;
    }

    public static int getClick1() {
		return click1;
	}

	public static void setClick1(int click1) {
		Configs.click1 = click1;
	}

	public static void setOftenwhich(int oftenwhich) {
        Configs.oftenwhich = oftenwhich;
    }

    /**
     * Returns the stored list by reference; edits to it are seen by all later readers.
     */
    public static List<Map<String, Object>> getChooceData() {
        return chooceData;
    }

    public static void setChooceData(List<Map<String, Object>> chooceData) {
        Configs.chooceData = chooceData;
    }

    /**
     * Returns false until setLoginorout(true) has been called.
     */
    public static boolean isLoginorout() {
        return loginorout;
    }

    public static void setLoginorout(boolean loginorout) {
        Configs.loginorout = loginorout;
    }

    public static int getCheck() {
		return check;
	}

	public static void setCheck(int check) {
		Configs.check = check;
	}
	/**
	 * Returns false until setRe(true) runs.
	 */
	public static boolean isRe() {
		return re;
	}
	public static String getTm1() {
		return tm1;
	}

	public static void setTm1(String tm1) {
		Configs.tm1 = tm1;
	}

	public static String getTm2() {
		return tm2;
	}

	public static void setTm2(String tm2) {
		Configs.tm2 = tm2;
	}

	public static int getPrice() {
		return price;
	}

	public static void setRe(boolean re) {
		Configs.re = re;
	}

	public static void setPrice(int price) {
		Configs.price = price;
	}

	public static String getIntodate() {
		return intodate;
	}

	public static void setIntodate(String intodate) {
		Configs.intodate = intodate;
	}

	public static String getOffdate() {
		return offdate;
	}

	/**
	 * Returns 0 until setP is called.
	 */
	public static int getP() {
		return p;
	}

	public static void setP(int p) {
		Configs.p = p;
	}

	public static int getFrom() {
		return from;
	}

	public static void setFrom(int from) {
		Configs.from = from;
	}

	/**
	 * Storing null here replaces the empty-string default for offdate.
	 */
	public static void setOffdate(String offdate) {
		Configs.offdate = offdate;
	}

	/**
	 * Returns null until setRoominfo runs; the result is the very object the caller stored.
	 */
	public static RoomInfo getRoominfo() {
		return roominfo;
	}

	/**
	 * Overwrites any earlier RoomInfo.
	 */
	public static void setRoominfo(RoomInfo roominfo) {
		Configs.roominfo = roominfo;
	}
	
}
