/*
 * Turns XML replies read from input streams into domain objects such as cities, FAQs, logins,
 * users, reviews, orders and hotels, and also adjusts or searches lists obtained from Configs.
 * Each read method builds a fresh DOM parser and parses the whole stream. It then finds elements
 * with getElementsByTagName, which searches all descendants rather than only direct children, and
 * copies attribute values or first-child text into setters. The replaceAll helpers strip "<br>"
 * and, in two of them, tabs and newlines from raw text before it is parsed or used. Most methods
 * throw NullPointerException when a required element or attribute is missing, while optional ones
 * fall back to fixed text or stay unset.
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
import com.sysazo.zhuna.domain.UploadMessage;
import com.sysazo.zhuna.domain.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Declares no fields, so each method works only on its arguments, the stream it parses and the
 * values it passes to or takes from Configs, and an instance carries no state of its own between
 * calls.
 */
public class Readxml { // 工具类
	/**
	 * Reads the whole stream into memory, drops each literal "<br>" and returns a new in-memory
	 * stream, so the result can go straight into one of the parse methods below. Tabs and newlines
	 * are kept, unlike in replaceAlltoString, and the given stream is read to its end but not
	 * closed.
	 */
	public InputStream replaceAll(InputStream is) throws IOException {
		byte[] b = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int len;
		// Copies in chunks of up to 1024 bytes until read returns -1, writing only the first len
		// bytes of each read; a 2500-byte body might arrive as 1024, 1024 and 452 bytes.
		while ((len = is.read(b)) != -1) {
			dos.write(b, 0, len);
		}
		byte[] data = baos.toByteArray();
		// The bytes are decoded here, and re-encoded on return, with the platform default charset,
		// so text round-trips unchanged only when the body uses that charset; decoding once on the
		// full array keeps multibyte characters that straddle a 1024-byte chunk boundary intact.
		String content = new String(data);
		// replaceAll takes a regular expression, but "<br>" holds no metacharacters, so only that
		// exact lowercase tag is removed and forms such as "<BR>" or "<br/>" stay in the text.
		content = content.replaceAll("<br>", "");// <br>替换为空
		return new ByteArrayInputStream(content.getBytes());
	}

	/**
	 * Reads the stream the same way as the stream version but returns a String and also removes
	 * tabs and newlines: "a<br>b", a tab, "c" and a newline together become "abc". Carriage
	 * returns and spaces are left in place.
	 */
	public String replaceAlltoString(InputStream is) throws IOException {
		byte[] b = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int len;
		while ((len = is.read(b)) != -1) {
			dos.write(b, 0, len);
		}
		byte[] data = baos.toByteArray();
		String content = new String(data);
		content = content.replaceAll("<br>", "");
		content = content.replaceAll("\t", "");
		content = content.replaceAll("\n", "");
		return content;
	}

	/**
	 * Static String-only version of replaceAlltoString for text already in memory; a null content
	 * throws NullPointerException at the first replaceAll.
	 */
	public static String replaceAll(String content) {
		content = content.replaceAll("<br>", "");
		content = content.replaceAll("\t", "");
		content = content.replaceAll("\n", "");
		return content;
	}

	// 获取城市列表
	public Vector<City> readcity(InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		// Collects one City per city element anywhere under the root, in document order, and
		// returns an empty vector rather than null when there are none. Each city needs ID, name,
		// suoxie and pinyin attributes, because getAttributeNode returns null for a missing one
		// and getValue then throws.
		Vector<City> citylist = new Vector<City>();
		// A new factory and builder with default settings (not namespace-aware, not validating) is
		// created on every call; each parse method below repeats this setup.
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		// parse consumes the whole stream and throws SAXException on malformed XML, which
		// propagates to the caller with nothing returned.
		Document dom = db.parse(is);

		Element docEle = dom.getDocumentElement();
		NodeList nl = docEle.getElementsByTagName("city");
		// With zero matches the loop is skipped and the empty vector reaches the final return.
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				City city = new City();

				Element entry = (Element) nl.item(i);

				String ID = entry.getAttributeNode("ID").getValue();
				String name = entry.getAttributeNode("name").getValue();
				String suoxie = entry.getAttributeNode("suoxie").getValue();
				String pinyin = entry.getAttributeNode("pinyin").getValue();

				city.setId(ID);
				city.setName(name);
				city.setSuoxie(suoxie);
				city.setPinyin(pinyin);

				citylist.add(city);
			}
			return citylist;
		}
		return citylist;
	}

	// //////Faq列表
	/**
	 * 获取Faq列表
	 */
	public Vector<Faq> readfaq(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Builds a two-level list: one Faq per faqs group carrying its type attribute, whose faqs
		// vector holds one Faq per faq element inside it, with the q attribute as the question and
		// the element's first child text as the answer.
		Vector<Faq> faqlist = new Vector<Faq>();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element docEle = dom.getDocumentElement();

		NodeList nl = docEle.getElementsByTagName("faqs");
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Faq faq = new Faq();

				Element entry = (Element) nl.item(i);

				// The type attribute is read before the inner loop, so a faqs group without it
				// throws even when it contains no questions.
				NodeList nlChilds = entry.getElementsByTagName("faq");
				String type = entry.getAttributeNode("type").getValue();
				Vector<Faq> faqs = new Vector<Faq>();
				for (int j = 0; j < nlChilds.getLength(); j++) {
					Faq question = new Faq();
					Element childEntry = (Element) nlChilds.item(j);
					String questions = childEntry.getAttributeNode("q")
							.getValue();
					// The answer is the first child's node value, so an empty faq element has no
					// first child and throws NullPointerException here.
					String answer = childEntry.getFirstChild().getNodeValue();
					question.setQuestions(questions);
					question.setAnswer(answer);

					faqs.add(question);
				}
				faq.setType(type);
				faq.setFaqs(faqs);
				faqlist.add(faq);
			}
			return faqlist;
		}
		return faqlist;
	}

	// 获取联锁酒店列表
	public Vector<Chain> readchain(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// One Chain per liansuo element; all four attributes id, name, picurl and num are
		// required, with picurl stored through setPicture and num through setApartnum.
		Vector<Chain> chainlist = new Vector<Chain>();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);

		Element docEle = dom.getDocumentElement();
		NodeList nl = docEle.getElementsByTagName("liansuo");
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Chain chain = new Chain();

				Element entry = (Element) nl.item(i);

				String ID = entry.getAttributeNode("id").getValue();
				String name = entry.getAttributeNode("name").getValue();
				String pictrue = entry.getAttributeNode("picurl").getValue();
				String num = entry.getAttributeNode("num").getValue();

				chain.setId(ID);
				chain.setName(name);
				chain.setPicture(pictrue);
				chain.setApartnum(num);

				chainlist.add(chain);
			}
			return chainlist;

		}
		return chainlist;
	}

	// ///注册
	/**
	 * 注册接收信息
	 */
	public Login readLogin(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Reads the first mobile, realname, password, agent_id, uid, key and error elements found
		// anywhere in the document into a single Login.
		Login login = new Login();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element docEle = dom.getDocumentElement();
		Element mobile = (Element) docEle.getElementsByTagName("mobile")
				.item(0);
		Element realname = (Element) docEle.getElementsByTagName("realname")
				.item(0);
		Element password = (Element) docEle.getElementsByTagName("password")
				.item(0);
		Element agentID = (Element) docEle.getElementsByTagName("agent_id")
				.item(0);
		Element uid = (Element) docEle.getElementsByTagName("uid").item(0);
		Element key = (Element) docEle.getElementsByTagName("key").item(0);
		Element error = (Element) docEle.getElementsByTagName("error").item(0);
		// These four fields are read before error is examined, so even an error reply must carry
		// mobile, realname, password and agent_id with text, or a NullPointerException follows.
		login.setMobile(mobile.getFirstChild().getNodeValue());
		login.setRealname(realname.getFirstChild().getNodeValue());
		login.setPassword(password.getFirstChild().getNodeValue());
		login.setAgent_id(agentID.getFirstChild().getNodeValue());
		// uid, key and error are copied only when their text is non-empty, and otherwise keep the
		// new Login's default; the elements themselves must still be present, since the null test
		// is on their first child, not on the element.
		if (uid.getFirstChild() != null
				&& !uid.getFirstChild().getNodeValue().equals("")) {
			login.setUid(uid.getFirstChild().getNodeValue());
		}
		if (key.getFirstChild() != null
				&& !key.getFirstChild().getNodeValue().equals("")) {
			login.setKey(key.getFirstChild().getNodeValue());
		}
		if (error.getFirstChild() != null
				&& !error.getFirstChild().getNodeValue().equals("")) {
			login.setError(error.getFirstChild().getNodeValue());
		}

		return login;

	}

	/**
	 * 忘记密码发送信息
	 */
	public Password readPassword(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Every sms element writes into the same Password, so with several of them the last one's
		// values win and fields set by an earlier one are not cleared.
		Password password = new Password();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element docEle = dom.getDocumentElement();
		NodeList nl = docEle.getElementsByTagName("sms");
		// With no sms elements the Password is returned exactly as constructed.
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element entry = (Element) nl.item(i);
				Element mobile = (Element) entry.getElementsByTagName("mobile")
						.item(0);
				Element issend = (Element) entry.getElementsByTagName("issend")
						.item(0);
				Element error = (Element) entry.getElementsByTagName("error")
						.item(0);
				// error must be present in each sms element; any first child, even whitespace-only
				// text, counts as an error and skips mobile and issend, while an empty error
				// requires both of those to exist with text.
				if (error.getFirstChild() != null) {
					password.setError(error.getFirstChild().getNodeValue());
				} else {
					password.setMobile(mobile.getFirstChild().getNodeValue());
					password.setIssend(issend.getFirstChild().getNodeValue());
				}
			}
			return password;
		}
		return password;
	}

	// //登录

	public User readUser(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Only the first userinfo element in the whole document is used; without one, the returned
		// User is the unchanged new object and no exception is thrown.
		User user = new User();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element entry = (Element) dom.getElementsByTagName("userinfo").item(0);// 登录成功的一系列标签集合
		if (entry != null) {
			// The body of this loop runs exactly once, reading that single userinfo element.
			for (int i = 0; i < 1; i++) {
				Element uid = (Element) entry.getElementsByTagName("uid")
						.item(0);
				Element username = (Element) entry
						.getElementsByTagName("username").item(0);
				Element realName = (Element) entry
						.getElementsByTagName("RealName").item(0);
				Element regTime = (Element) entry
						.getElementsByTagName("RegTime").item(0);
				Element money = (Element) entry.getElementsByTagName("Money")
						.item(0);
				Element txMoney = (Element) entry.getElementsByTagName(
						"txMoney").item(0);
				Element key = (Element) entry.getElementsByTagName("key")
						.item(0);
				// error must exist inside userinfo; if it has non-empty text the User carries only
				// that error and every other field stays unset.
				Element error = (Element) entry.getElementsByTagName("error")
						.item(0);
				if (error.getFirstChild() != null
						&& !error.getFirstChild().getNodeValue().equals("")) {
					user.setError(error.getFirstChild().getNodeValue());
				} else {
					// On success uid, username, RealName and Money are required with text; tag
					// lookups are case-sensitive, so these names must keep their exact capitals.
					// RegTime and txMoney are copied only when non-empty.
					user.setUid(uid.getFirstChild().getNodeValue());
					user.setUsername(username.getFirstChild().getNodeValue());
					user.setRealName(realName.getFirstChild().getNodeValue());
					if (regTime.getFirstChild() != null
							&& !regTime.getFirstChild().getNodeValue()
									.equals("")) {
						user.setRegTime(regTime.getFirstChild().getNodeValue());
					}

					user.setMoney(money.getFirstChild().getNodeValue());
					if (txMoney.getFirstChild() != null
							&& !txMoney.getFirstChild().getNodeValue()
									.equals("")) {
						user.setTxMoney(txMoney.getFirstChild().getNodeValue());
					}
					// key is optional as an element, but a present and empty key has no first
					// child and throws here, unlike RegTime and txMoney, which test the child.
					if (key != null) {
						user.setKey(key.getFirstChild().getNodeValue());
					}
				}
			}
			return user;
		}
		return user;
	}

	// /点评标签的接收
	/**
	 * 点评标签接收信息
	 */
	public Dianping readDianping(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Like readPassword, each dianping element writes into the same Dianping, so the last one
		// decides the result; with none, the object comes back as constructed.
		Dianping dianping = new Dianping();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element docEle = dom.getDocumentElement();
		NodeList nl = docEle.getElementsByTagName("dianping");
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element entry = (Element) nl.item(i);
				Element uid = (Element) entry.getElementsByTagName("uid")
						.item(0);
				Element orderid = (Element) entry.getElementsByTagName(
						"orderid").item(0);
				Element hotelid = (Element) entry.getElementsByTagName(
						"hotelid").item(0);
				Element hotelname = (Element) entry.getElementsByTagName(
						"hotelname").item(0);
				Element xinghao = (Element) entry.getElementsByTagName(
						"xinghao").item(0);
				Element jiangjin = (Element) entry.getElementsByTagName(
						"jiangjin").item(0);
				Element tm1 = (Element) entry.getElementsByTagName("tm1")
						.item(0);
				Element tm2 = (Element) entry.getElementsByTagName("tm2")
						.item(0);
				Element rno = (Element) entry.getElementsByTagName("rno")
						.item(0);
				Element haoping = (Element) entry
						.getElementsByTagName("haoping").item(0);
				Element note = (Element) entry.getElementsByTagName("note")
						.item(0);
				Element yinxiang = (Element) entry.getElementsByTagName(
						"yinxiang").item(0);
				Element msgbox = (Element) entry.getElementsByTagName("msgbox")
						.item(0);
				// msgbox must exist in each entry; non-empty msgbox text means only that message
				// is kept, otherwise all twelve other fields are required with text.
				if (msgbox.getFirstChild() != null
						&& !msgbox.getFirstChild().getNodeValue().equals("")) {
					dianping.setMsgbox(msgbox.getFirstChild().getNodeValue());

				} else {
					dianping.setUid(uid.getFirstChild().getNodeValue());
					dianping.setOrderid(orderid.getFirstChild().getNodeValue());
					dianping.setHotelid(hotelid.getFirstChild().getNodeValue());
					dianping.setHotelname(hotelname.getFirstChild()
							.getNodeValue());
					dianping.setXinghao(xinghao.getFirstChild().getNodeValue());
					dianping.setJiangjin(jiangjin.getFirstChild()
							.getNodeValue());
					dianping.setTm1(tm1.getFirstChild().getNodeValue());
					dianping.setTm2(tm2.getFirstChild().getNodeValue());
					dianping.setRno(rno.getFirstChild().getNodeValue());
					dianping.setHaoping(haoping.getFirstChild().getNodeValue());
					dianping.setNote(note.getFirstChild().getNodeValue());
					dianping.setYinxiang(yinxiang.getFirstChild()
							.getNodeValue());
				}

			}
			return dianping;
		}
		return dianping;
	}

	// /自助下单的接收
	/**
	 * 自助下单接收信息
	 */

	public String readorder(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Returns a status string rather than an object: "danbao" for one kind of error, the error
		// text plus "!" for any other error, the order id on success, or "" when nothing sets it.
		// Each order element may overwrite result, so a later element replaces an earlier outcome.
		String result = "";
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);

		NodeList nl = dom.getDocumentElement().getElementsByTagName("order");
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Element entry = (Element) nl.item(i);
				// error and orderid must exist in every order element, while key is looked up here
				// but needed only on the success path.
				Element error = (Element) entry.getElementsByTagName("error")
						.item(0);
				Element orders = (Element) entry.getElementsByTagName(
						"orderid").item(0);
				Element key = (Element) entry.getElementsByTagName("key").item(
						0);
				if (error.getFirstChild() != null
						&& !error.getFirstChild().getNodeValue().equals("")) {
					// indexOf gives -1 when the fixed substring is absent, so error text
					// containing it at any position takes this branch; the order then also needs a
					// rules element with text, whose value goes to Configs.setRules before
					// "danbao" is set.
					if (error.getFirstChild().getNodeValue().indexOf("担保") > -1) {
						Element rules = (Element) entry.getElementsByTagName(
								"rules").item(0);
						Configs.setRules(rules.getFirstChild().getNodeValue());

						result = "danbao";
					} else {

						// Other errors are returned as is with "!" appended, so an error text
						// "timeout" becomes "timeout!".
						result = error.getFirstChild().getNodeValue() + "!";
					}

				} else {
					// An empty orderid leaves result and Configs untouched; otherwise the same id
					// is both returned and passed to Configs.setOrderid, and key's text goes to
					// Configs.setKey, so key must then exist with text.
					if (orders.getFirstChild() != null) {
						result = orders.getFirstChild().getNodeValue();
						Configs.setOrderid(orders.getFirstChild()
								.getNodeValue());
						Configs.setKey(key.getFirstChild().getNodeValue());
					}
				}

			}
			return result;
		}
		return result;
	}

	// 获取往来点评
	public Vector<Critique> readCritique(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// dplist is required because it supplies maxpage, parsed with Integer.parseInt; a missing
		// dplist or attribute throws NullPointerException and non-numeric text throws
		// NumberFormatException before any entry is read. Each Critique in the result carries that
		// same maxpage.
		Vector<Critique> critiquelist = new Vector<Critique>();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);

		Element dplist = (Element) dom.getElementsByTagName("dplist").item(0);
		int maxpage = Integer.parseInt(dplist.getAttributeNode("maxpage")
				.getValue());
		// Only Content elements under dplist are read, and each needs all nine attributes read
		// below; yinxiang is trimmed and the others are copied as they are.
		NodeList nl = dplist.getElementsByTagName("Content");
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Critique critique = new Critique();

				Element entry = (Element) nl.item(i);

				String yonghu = entry.getAttributeNode("yonghu").getValue();
				String addtime = entry.getAttributeNode("addtime").getValue();
				String haopingid = entry.getAttributeNode("haopingid")
						.getValue();
				String haoping = entry.getAttributeNode("haoping").getValue();
				String hid = entry.getAttributeNode("hid").getValue();

				String hotelname = entry.getAttributeNode("hotelname")
						.getValue();
				String xinghao = entry.getAttributeNode("xinghao").getValue();

				String yinxiang = entry.getAttributeNode("yinxiang")
						.getValue().trim();

				String jiangjin = entry.getAttributeNode("jiangjin").getValue();
				// The review body is the first child's value, so an empty Content element throws;
				// jiangjin is stored through setJiangji.
				String content = entry.getFirstChild().getNodeValue();

				critique.setMaxpage(maxpage);
				critique.setYonghu(yonghu);
				critique.setAddtime(addtime);
				critique.setHaopingid(haopingid);
				critique.setHaoping(haoping);
				critique.setHid(hid);
				critique.setHotelname(hotelname);
				critique.setXinghao(xinghao);
				critique.setContent(content);
				critique.setYinxiang(yinxiang);
				critique.setJiangji(jiangjin);

				critiquelist.add(critique);
			}
			return critiquelist;
		}
		return critiquelist;
	}

	// 获取最新订单页面信息
	/**
	 * 获取最新订单
	 */
	public Vector<Order> readOrderInfo(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// One Order per order element anywhere in the document; isdp and uploadpic use
		// getAttribute, which gives an empty string rather than null for a missing attribute, so
		// those two never throw.
		Vector<Order> orderlist = new Vector<Order>();

		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element docEle = dom.getDocumentElement();
		NodeList nl = docEle.getElementsByTagName("order");
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Order order = new Order();
				Element entry = (Element) nl.item(i);
				String isdp = entry.getAttribute("isdp");
				String uploadpic = entry.getAttribute("uploadpic");
				// All twenty child elements looked up here must exist, and the first match at any
				// depth is used; the thirteen from id to rztm2 also need text, while the remaining
				// seven are checked before use.
				Element ID = (Element) entry.getElementsByTagName("id").item(0);
				Element hotelid = (Element) entry.getElementsByTagName(
						"hotelid").item(0);

				Element hotelname = (Element) entry.getElementsByTagName(
						"hotelname").item(0);
				Element telphone = (Element) entry.getElementsByTagName(
						"telphone").item(0);
				Element address = (Element) entry.getElementsByTagName(
						"address").item(0);
				Element roomid = (Element) entry
						.getElementsByTagName("roomid").item(0);
				Element xinghao = (Element) entry
						.getElementsByTagName("xinghao").item(0);
				Element rooms = (Element) entry.getElementsByTagName("rooms")
						.item(0);
				Element z_price = (Element) entry.getElementsByTagName(
						"z_price").item(0);
				Element rzname = (Element) entry.getElementsByTagName("rzname")
						.item(0);
				Element rzmobile = (Element) entry.getElementsByTagName(
						"rzmobile").item(0);
				Element rztm1 = (Element) entry.getElementsByTagName("rztm1")
						.item(0);
				Element rztm2 = (Element) entry.getElementsByTagName("rztm2")
						.item(0);
				Element daily_price = (Element) entry.getElementsByTagName(
						"daily_price").item(0);

				Element orderstatus = (Element) entry.getElementsByTagName(
						"orderstatus").item(0);
				Element formid = (Element) entry.getElementsByTagName("formid")
						.item(0);
				Element jiangjin = (Element) entry.getElementsByTagName(
						"jiangjin").item(0);
				Element confirmtype = (Element) entry.getElementsByTagName(
						"confirmtype").item(0);
				Element istel = (Element) entry.getElementsByTagName("istel")
						.item(0);
				Element yuanyin = (Element) entry.getElementsByTagName(
						"yuanyin").item(0);
				order.setIsdp(isdp);
				order.setUploadpic(uploadpic);
				order.setId(ID.getFirstChild().getNodeValue());
				order.setHotelid(hotelid.getFirstChild().getNodeValue());
				order.setHotelname(hotelname.getFirstChild().getNodeValue());
				order.setRoomid(roomid.getFirstChild().getNodeValue());
				order.setXinghao(xinghao.getFirstChild().getNodeValue());
				order.setAddress(address.getFirstChild().getNodeValue());
				order.setTelphone(telphone.getFirstChild().getNodeValue());
				order.setRooms(rooms.getFirstChild().getNodeValue());
				order.setZ_price(z_price.getFirstChild().getNodeValue());
				order.setRzname(rzname.getFirstChild().getNodeValue());
				order.setRzmobile(rzmobile.getFirstChild().getNodeValue());
				order.setRztm1(rztm1.getFirstChild().getNodeValue());
				order.setRztm2(rztm2.getFirstChild().getNodeValue());

				// The optional fields stay unset when their element is empty, except yuanyin,
				// which gets fixed fallback text so the Order has a value for it.
				if (daily_price.getFirstChild() != null) {
					order.setDaily_price(daily_price.getFirstChild()
							.getNodeValue());
				}

				if (orderstatus.getFirstChild() != null) {
					order.setOrderstatus(orderstatus.getFirstChild()
							.getNodeValue());
				}
				if (formid.getFirstChild() != null) {
					order.setFormid(formid.getFirstChild().getNodeValue());
				}
				if (jiangjin.getFirstChild() != null) {
					order.setJiangjin(jiangjin.getFirstChild().getNodeValue());
				}

				if (confirmtype.getFirstChild() != null) {
					order.setConfirmtype(confirmtype.getFirstChild()
							.getNodeValue());
				}
				if (istel.getFirstChild() != null) {
					order.setIstel(istel.getFirstChild().getNodeValue());
				}
				if (yuanyin.getFirstChild() != null) {
					order.setYuanyin(yuanyin.getFirstChild().getNodeValue());
				} else {
					order.setYuanyin("暂无");
				}

				orderlist.add(order);
			}
			return orderlist;
		}
		return orderlist;
	}

	// //意见反馈的接收
	/**
	 * 意见反馈接收
	 */
	public FeedBack readFeedBack(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// results must exist with a v attribute, which is copied unconditionally; error is
		// optional, both as an element and as text, and both tags are searched across the whole
		// document.
		FeedBack feedBack = new FeedBack();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element docEle = dom.getDocumentElement();
		Element results = (Element) docEle.getElementsByTagName("results")
				.item(0);
		Element error = (Element) docEle.getElementsByTagName("error").item(0);

		feedBack.setResults(results.getAttributeNode("v").getValue());

		if (error != null && error.getFirstChild() != null) {
			feedBack.setError(error.getFirstChild().getNodeValue());
		}
		return feedBack;
	}

	// 获取酒店详细信息
	public Hotel readHotelInfo(InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		// Returns null, not an empty Hotel, when the document has no hotelinfo element, so a null
		// check is needed before the result is used.
		Hotel hotel = null;

		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);

		Element hotelinfo = (Element) dom.getElementsByTagName("hotelinfo")
				.item(0);

		if (hotelinfo != null) {
			hotel = new Hotel();
			// id, HotelName and xingji are required attributes of hotelinfo; the name attribute
			// here is HotelName, whereas readhotel reads Name.
			String ID = hotelinfo.getAttributeNode("id").getValue();
			String name = hotelinfo.getAttributeNode("HotelName").getValue();
			String xingji = hotelinfo.getAttributeNode("xingji").getValue();

			hotel.setId(ID);
			hotel.setHotelname(name);

			// Each of these thirteen child elements must be present, because each is dereferenced
			// below without a null test; only their optional attributes or text fall back to fixed
			// text.
			Element address = (Element) hotelinfo.getElementsByTagName(
					"Address").item(0);
			Element mapbz = (Element) hotelinfo.getElementsByTagName("mapbz")
					.item(0);
			Element cityinfo = (Element) hotelinfo.getElementsByTagName(
					"cityinfo").item(0);
			Element shangyequ = (Element) hotelinfo.getElementsByTagName(
					"shangyequ").item(0);
			Element picture = (Element) hotelinfo.getElementsByTagName(
					"Picture").item(0);
			Element userPicture = (Element) hotelinfo.getElementsByTagName(
					"UserPicture").item(0);
			Element traffic = (Element) hotelinfo.getElementsByTagName(
					"Traffic").item(0);
			Element service = (Element) hotelinfo
					.getElementsByTagName("Service").item(0);
			Element haoping = (Element) hotelinfo
					.getElementsByTagName("haoping").item(0);
			Element canyin = (Element) hotelinfo.getElementsByTagName("Canyin")
					.item(0);
			Element card = (Element) hotelinfo.getElementsByTagName("Card")
					.item(0);
			Element content = (Element) hotelinfo.getElementsByTagName(
					"Content").item(0);
			Element zhinan = (Element) hotelinfo.getElementsByTagName(
					"Traffic_zhinan").item(0);
			hotel.setStar(xingji);
			hotel.setAddress(address.getAttributeNode("v").getValue());

			// Map coordinates go through Float.parseFloat, so a missing attribute throws
			// NullPointerException and non-numeric text throws NumberFormatException. A float
			// holds about seven significant digits, so a value like 116.397128 is kept only to
			// within a few millionths.
			hotel.setXAxes(Float.parseFloat(mapbz.getAttributeNode("x")
					.getValue()));
			hotel.setYAxes(Float.parseFloat(mapbz.getAttributeNode("y")
					.getValue()));
			hotel.setLat(Float.parseFloat(mapbz.getAttributeNode("lat")
					.getValue()));
			hotel.setLng(Float.parseFloat(mapbz.getAttributeNode("lng")
					.getValue()));

			hotel.setCityinfo(cityinfo.getAttributeNode("cityid").getValue());
			hotel.setCityname(cityinfo.getAttributeNode("cityname").getValue());
			hotel.setShangyequ(shangyequ.getAttributeNode("v").getValue());

			hotel.setHaoping(haoping.getAttributeNode("scores").getValue());
			hotel.setHaopingNumber(haoping.getAttributeNode("haoping")
					.getValue());
			hotel.setZhongpingNumber(haoping.getAttributeNode("zhongping")
					.getValue());
			hotel.setChapingNumber(haoping.getAttributeNode("chaping")
					.getValue());

			// 酒店官方图片显示
			if (picture.getAttributeNode("hpicnum") == null) {
				hotel.setHpicnum("暂无信息");
			} else {
				hotel.setHpicnum(picture.getAttributeNode("hpicnum").getValue());
			}
			if (picture.getAttributeNode("hpicmin") == null) {
				hotel.setHpicmin("暂无信息");
			} else {
				hotel.setHpicmin(picture.getAttributeNode("hpicmin").getValue());
			}
			if (picture.getAttributeNode("hpicmax") == null) {
				hotel.setHpicmax("暂无信息");
			} else {
				hotel.setHpicmax(picture.getAttributeNode("hpicmax").getValue());
			}
			if (picture.getAttributeNode("hpictxt") == null) {
				hotel.setHpictxt("暂无信息");
			} else {
				hotel.setHpictxt(picture.getAttributeNode("hpictxt").getValue());
			}

			// 酒店用户图片显示
			if (userPicture.getAttributeNode("hpicnum") == null) {
				hotel.setUserHpicnum("暂无信息");
			} else {
				hotel.setUserHpicnum(userPicture.getAttributeNode("hpicnum")
						.getValue());
			}
			if (userPicture.getAttributeNode("hpicmin") == null) {
				hotel.setUserHpicmin("暂无信息");
			} else {
				hotel.setUserHpicmin(userPicture.getAttributeNode("hpicmin")
						.getValue());
			}
			if (userPicture.getAttributeNode("hpicmax") == null) {
				hotel.setUserHpicmax("暂无信息");
			} else {
				hotel.setUserHpicmax(userPicture.getAttributeNode("hpicmax")
						.getValue());
			}
			if (userPicture.getAttributeNode("hpictxt") == null) {
				hotel.setUserHpictxt("暂无信息");
			} else {
				hotel.setUserHpictxt(userPicture.getAttributeNode("hpictxt")
						.getValue());
			}
			// Text sections use the same fallback when the element is empty; otherwise the first
			// child's value is taken whole, which is null if that child is a nested element rather
			// than text.
			if (traffic.getFirstChild() == null) {
				hotel.setTraffic("暂无信息");
			} else {
				hotel.setTraffic(traffic.getFirstChild().getNodeValue());
			}
			if (service.getFirstChild() == null) {
				hotel.setService("暂无信息");
			} else {
				hotel.setService(service.getFirstChild().getNodeValue());
			}
			if (canyin.getFirstChild() == null) {
				hotel.setCanyin("暂无信息");
			} else {
				hotel.setCanyin(canyin.getFirstChild().getNodeValue());
			}
			if (card.getFirstChild() == null) {
				hotel.setCard("暂无信息");
			} else {
				hotel.setCard(card.getFirstChild().getNodeValue());
			}
			if (zhinan.getFirstChild() == null) {
				hotel.setZhinan("暂无信息");
			} else {
				hotel.setZhinan(zhinan.getFirstChild().getNodeValue());
			}

			if (content.getFirstChild() == null) {
				hotel.setContent("暂无信息");
			} else {
				hotel.setContent(content.getFirstChild().getNodeValue());
			}

			return hotel;
		}

		return hotel;
	}

	// 获取酒店列表
	public Vector<Hotel> readhotel(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// The first list element supplies totalput and PageSize, both parsed as int, and each
		// hotel element anywhere in the document becomes one Hotel. Without a list element the
		// result is empty even when hotel elements exist, and a non-numeric count throws
		// NumberFormatException.
		Vector<Hotel> hotellist = new Vector<Hotel>();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);

		Element docEle = dom.getDocumentElement();
		Element list = (Element) dom.getElementsByTagName("list").item(0);
		if (list != null) {
			int totalput = Integer.parseInt(list.getAttributeNode("totalput")
					.getValue());
			int pageSize = Integer.parseInt(list.getAttributeNode("PageSize")
					.getValue());

			NodeList nl = docEle.getElementsByTagName("hotel");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Hotel hotel = new Hotel();
					// The branch depends on the raw child node count, which includes whitespace
					// text between tags as well as elements, so the same data can land in either
					// branch depending on its layout; for instance, two child elements separated
					// and surrounded by line breaks count as 5 nodes.
					if (nl.item(i).getChildNodes().getLength() == 13) {
						Element entry = (Element) nl.item(i);

						// Full form: the ID, Name, xingji and mjiage attributes are required, and
						// all twelve child elements read below must exist, including mapbz and
						// JuLi.
						String ID = entry.getAttributeNode("ID").getValue();
						String name = entry.getAttributeNode("Name").getValue();

						hotel.setId(ID);
						hotel.setHotelname(name);
						String xingji = entry.getAttributeNode("xingji")
								.getValue();
						String mjiage = entry.getAttributeNode("mjiage")
								.getValue();

						Element address = (Element) entry
								.getElementsByTagName("Address").item(0);
						Element mapbz = (Element) entry.getElementsByTagName(
								"mapbz").item(0);
						Element cityinfo = (Element) entry
								.getElementsByTagName("cityinfo").item(0);
						Element juli = (Element) entry.getElementsByTagName(
								"JuLi").item(0);
						Element shangyequ = (Element) entry.getElementsByTagName(
								"shangyequ").item(0);
						Element picture = (Element) entry.getElementsByTagName(
								"Picture").item(0);
						Element traffic = (Element) entry.getElementsByTagName(
								"Traffic").item(0);
						Element service = (Element) entry.getElementsByTagName(
								"Service").item(0);
						Element canyin = (Element) entry.getElementsByTagName(
								"Canyin").item(0);
						Element card = (Element) entry.getElementsByTagName(
								"Card").item(0);
						Element haoping = (Element) entry.getElementsByTagName(
								"haoping").item(0);
						Element content = (Element) entry.getElementsByTagName(
								"Content").item(0);

						// The page totals are copied onto each full-form hotel, so the list's
						// first element can serve for paging.
						hotel.setHotelNum(totalput);
						hotel.setPageSize(pageSize);

						// 基本信息
						hotel.setStar(xingji);
						hotel.setPrice(mjiage);

						hotel.setAddress(address.getAttributeNode("v")
								.getValue());
						// Non-numeric coordinates throw NumberFormatException and end the whole
						// list read, not just this hotel.
						hotel.setXAxes(Float.parseFloat(mapbz.getAttributeNode(
								"x").getValue()));
						hotel.setYAxes(Float.parseFloat(mapbz.getAttributeNode(
								"y").getValue()));
						hotel.setLat(Float.parseFloat(mapbz.getAttributeNode("lat")
								.getValue()));
						hotel.setLng(Float.parseFloat(mapbz.getAttributeNode("lng")
								.getValue()));
						hotel.setCityinfo(cityinfo.getAttributeNode("cityid")
								.getValue());
						hotel.setCityname(cityinfo
								.getAttributeNode("cityname").getValue());
						hotel.setJuli(juli.getAttributeNode("v").getValue());
						hotel.setJuliname(juli.getAttributeNode("vname")
								.getValue());
						hotel.setShangyequ(shangyequ.getAttributeNode("v")
								.getValue());
						hotel.setPicture(picture.getAttributeNode("v")
								.getValue());
						// 评论
						hotel.setHaoping(haoping.getAttributeNode("scores")
								.getValue());
						hotel.setHaopingNumber(haoping.getAttributeNode(
								"haoping").getValue());
						hotel.setZhongpingNumber(haoping.getAttributeNode(
								"zhongping").getValue());
						hotel.setChapingNumber(haoping.getAttributeNode(
								"chaping").getValue());
						// 硬件设施信息
						if (traffic.getFirstChild() == null) {
							hotel.setTraffic("暂无信息!");
						} else {
							hotel.setTraffic(traffic.getFirstChild()
									.getNodeValue());
						}
						if (service.getFirstChild() == null) {
							hotel.setService("暂无信息!");
						} else {
							hotel.setService(service.getFirstChild()
									.getNodeValue());

						}
						if (canyin.getFirstChild() == null) {
							hotel.setCanyin("暂无信息!");
						} else {
							hotel.setCanyin(canyin.getFirstChild()
									.getNodeValue());
						}
						if (card.getFirstChild() == null) {
							hotel.setCard("暂无信息!");
						} else
							hotel.setCard(card.getFirstChild().getNodeValue());
						if (content.getFirstChild() == null) {
							hotel.setContent("暂无信息!");
						} else {
							hotel.setContent(content.getFirstChild()
									.getNodeValue());
						}
						hotellist.add(hotel);
					}

					else {
						// Reduced form: the same four attributes are required, but mapbz, JuLi and
						// cityname are not read, the rating comes from haoping's v attribute
						// instead of scores and the three counts, and HotelNum and PageSize are
						// not set.
						Element entry = (Element) nl.item(i);
						if (entry != null) {
							String ID = entry.getAttributeNode("ID").getValue();
							String name = entry.getAttributeNode("Name")
									.getValue();

							hotel.setId(ID);
							hotel.setHotelname(name);
							String xingji = entry.getAttributeNode("xingji")
									.getValue();
							String mjiage = entry.getAttributeNode("mjiage")
									.getValue();

							Element address = (Element) entry
									.getElementsByTagName("Address").item(0);
							Element cityinfo = (Element) entry
									.getElementsByTagName("cityinfo").item(0);
							Element shangyequ = (Element) entry
									.getElementsByTagName("shangyequ").item(0);
							Element picture = (Element) entry
									.getElementsByTagName("Picture").item(0);
							Element traffic = (Element) entry
									.getElementsByTagName("Traffic").item(0);
							Element service = (Element) entry
									.getElementsByTagName("Service").item(0);
							Element canyin = (Element) entry
									.getElementsByTagName("Canyin").item(0);
							Element card = (Element) entry.getElementsByTagName(
									"Card").item(0);
							Element haoping = (Element) entry
									.getElementsByTagName("haoping").item(0);
							Element content = (Element) entry
									.getElementsByTagName("Content").item(0);

							// 基本信息
							hotel.setStar(xingji);
							hotel.setPrice(mjiage);

							hotel.setAddress(address.getAttributeNode("v")
									.getValue());
							hotel.setCityinfo(cityinfo.getAttributeNode(
									"cityid").getValue());
							hotel.setShangyequ(shangyequ.getAttributeNode("v")
									.getValue());
							hotel.setPicture(picture.getAttributeNode("v")
									.getValue());
							// 评论
							hotel.setHaoping(haoping.getAttributeNode("v")
									.getValue());
							// 硬件设施信息
							if (traffic.getFirstChild() == null) {
								hotel.setTraffic("暂无信息!");
							} else {
								hotel.setTraffic(traffic.getFirstChild()
										.getNodeValue());
							}
							if (service.getFirstChild() == null) {
								hotel.setService("暂无信息!");
							} else {
								hotel.setService(service.getFirstChild()
										.getNodeValue());
							}
							if (canyin.getFirstChild() == null) {
								hotel.setCanyin("暂无信息!");
							} else {
								hotel.setCanyin(canyin.getFirstChild()
										.getNodeValue());
							}
							if (card.getFirstChild() == null) {
								hotel.setCard("暂无信息!");
							} else
								hotel.setCard(card.getFirstChild()
										.getNodeValue());
							if (content.getFirstChild() == null) {
								hotel.setContent("暂无信息!");
							} else
								hotel.setContent(content.getFirstChild()
										.getNodeValue());
							hotellist.add(hotel);
						}
					}
				}
				return hotellist;
			}
		}

		return hotellist;

	}

	// /我的酒店的接收
	/**
	 * 获取我的酒店列表
	 */
	public Vector<MyHotel> readMyHotel(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Groups saved hotels by city: one MyHotel per city element holds cityid, cityname and a
		// child vector with one MyHotel per hotel element inside that city. A city with no hotel
		// elements is dropped rather than added with an empty list.
		Vector<MyHotel> mHotelList = new Vector<MyHotel>();
		Vector<MyHotel> myHotelchildList;
		MyHotel myHotel;
		String cityid;
		String cityname;
		MyHotel mHotel;

		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Element docEle = db.parse(is).getDocumentElement();
		NodeList cityNl = docEle.getElementsByTagName("city");
		if (cityNl != null && cityNl.getLength() > 0) {
			for (int i = 0; i < cityNl.getLength(); i++) {
				myHotel = new MyHotel();
				cityid = ((Element) cityNl.item(i)).getAttributeNode("id")
						.getValue();
				cityname = ((Element) cityNl.item(i)).getAttributeNode("name")
						.getValue();
				// Searching only the descendants of this city keeps each hotel under the city that
				// contains it.
				NodeList hotelNl = ((Element) cityNl.item(i))
						.getElementsByTagName("hotel");
				if (hotelNl != null && hotelNl.getLength() > 0) {
					myHotelchildList = new Vector<MyHotel>();
					for (int j = 0; j < hotelNl.getLength(); j++) {
						Element entry = (Element) hotelNl.item(j);
						mHotel = new MyHotel();
						// ID, hotelid, HotelName, Address, Picture, Xingji and hnum must exist
						// with text; Content must exist but may be empty, and CBD may be absent or
						// empty, both then becoming an empty string.
						Element id = (Element) entry.getElementsByTagName("ID")
								.item(0);
						Element hotelid = (Element) entry.getElementsByTagName(
								"hotelid").item(0);
						Element hotelName = (Element) entry
								.getElementsByTagName("HotelName").item(0);
						Element address = (Element) entry.getElementsByTagName(
								"Address").item(0);
						Element content = (Element) entry.getElementsByTagName(
								"Content").item(0);
						Element picture = (Element) entry.getElementsByTagName(
								"Picture").item(0);
						Element cbd = (Element) entry.getElementsByTagName("CBD")
								.item(0);
						Element xingji = (Element) entry
								.getElementsByTagName("Xingji").item(0);
						Element hnum = (Element) entry
								.getElementsByTagName("hnum").item(0);
						Element note = (Element) entry
								.getElementsByTagName("note").item(0);

						mHotel.setId(id.getFirstChild().getNodeValue());
						mHotel.setHotelid(hotelid.getFirstChild().getNodeValue());
						mHotel.setHotelName(hotelName.getFirstChild()
								.getNodeValue());
						mHotel.setAddress(address.getFirstChild()
								.getNodeValue());
						if (content.getFirstChild() != null) {
							mHotel.setContent(content.getFirstChild()
									.getNodeValue());
						} else
							mHotel.setContent("");
						mHotel.setPicture(picture.getFirstChild()
								.getNodeValue());

						if (cbd != null && cbd.getFirstChild() != null) {
							mHotel.setCbd(cbd.getFirstChild().getNodeValue());
						} else
							mHotel.setCbd("");

						mHotel.setXingji(xingji.getFirstChild().getNodeValue());
						mHotel.setHnum(hnum.getFirstChild().getNodeValue());
						// note is handled differently: an absent note gives an empty string, but a
						// present and empty one is left unset and keeps the new MyHotel's default.
						if (note != null) {
							if (note.getFirstChild() != null) {
								mHotel.setNote(note.getFirstChild()
										.getNodeValue());
							}
						} else {
							mHotel.setNote("");
						}
						myHotelchildList.add(mHotel);
					}
					myHotel.setCityid(cityid);
					myHotel.setCityname(cityname);
					myHotel.setMHotellist(myHotelchildList);
					mHotelList.add(myHotel);
				}

			}
			return mHotelList;
		}
		return mHotelList;
	}

	// //添加删除我的酒店
	/**
	 * 添加删除我的酒店
	 */
	public ControllerHotel readControlHotel(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Handles both add and delete replies by taking the first addmyhotel element, or the first
		// delmyhotel element when there is none; a document with neither throws
		// NullPointerException at the uid lookup.
		ControllerHotel hotel = new ControllerHotel();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element entry = (Element) dom.getElementsByTagName("addmyhotel").item(
				0);
		if (entry == null) {
			entry = (Element) dom.getElementsByTagName("delmyhotel").item(0);
		}
		Element uid = (Element) entry.getElementsByTagName("uid").item(0);
		Element hotelid = (Element) entry.getElementsByTagName("hotelid")
				.item(0);
		Element note = (Element) entry.getElementsByTagName("note").item(0);
		Element error = (Element) entry.getElementsByTagName("error").item(0);
		// An error element with any child wins and the rest is skipped; otherwise uid and hotelid
		// are required with text, and note is copied only when it has a non-null value.
		if (error != null && error.getFirstChild() != null) {
			hotel.setError(error.getFirstChild().getNodeValue());
		} else {
			hotel.setUid(uid.getFirstChild().getNodeValue());
			hotel.setHotelid(hotelid.getFirstChild().getNodeValue());
			if (note != null && note.getFirstChild() != null) {
				if (note.getFirstChild().getNodeValue() != null) {
					hotel.setNote(note.getFirstChild().getNodeValue());
				}
			}
		}
		return hotel;
	}

	// //点评上传信息
	public UploadMessage readuploadmsg(InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		// Expects a root element named root with an upload child carrying FormID, uid, key, msg,
		// picurl and title attributes; any missing one throws NullPointerException, and picurl is
		// stored through setPriUrl.
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element root = (Element) dom.getElementsByTagName("root").item(0);
		UploadMessage uploadmsg = new UploadMessage();
		Element upload = (Element) root.getElementsByTagName("upload")
				.item(0);
		String FormID = upload.getAttributeNode("FormID").getValue();
		String uid = upload.getAttributeNode("uid").getValue();
		String key = upload.getAttributeNode("key").getValue();
		String msg = upload.getAttributeNode("msg").getValue();
		String picurl = upload.getAttributeNode("picurl").getValue();
		String title = upload.getAttributeNode("title").getValue();
		uploadmsg.setFormID(FormID);
		uploadmsg.setUid(uid);
		uploadmsg.setKey(key);
		uploadmsg.setMsg(msg);
		uploadmsg.setPriUrl(picurl);
		uploadmsg.setTitle(title);
		return uploadmsg;
	}

	// ////获取地图的key
	public Vector<MapKey> readmapkey(InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		// Returns one MapKey per key element under the first root element, each stamped with that
		// root's k and c attributes, so all entries share those two values; no root or no key
		// elements gives an empty vector.
		Vector<MapKey> vector = new Vector<MapKey>();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element root = (Element) dom.getElementsByTagName("root").item(0);
		if (root != null) {
			// k and c are read before key children are looked for, so a root without them throws
			// even when it has no keys.
			String k = root.getAttributeNode("k").getValue();
			String c = root.getAttributeNode("c").getValue();
			NodeList childNl = root.getElementsByTagName("key");
			if (childNl != null && childNl.getLength() > 0) {
				for (int i = 0; i < childNl.getLength(); i++) {
					MapKey mapKey = new MapKey();

					Element childEntry = (Element) childNl.item(i);
					String name = childEntry.getAttributeNode("name")
							.getValue();
					String strlatlon = childEntry.getAttributeNode("strlatlon")
							.getValue();

					mapKey.setC(c);
					mapKey.setK(k);
					mapKey.setName(name);
					mapKey.setStrlatlon(strlatlon);
					vector.add(mapKey);
				}
				return vector;
			}
		}
		return vector;

	}

	// //公告类
	public Vector<GongGao> readgonggao(InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		// One GongGao per item element under the first root, with the title attribute as title; no
		// root or no items gives an empty vector.
		Vector<GongGao> vector = new Vector<GongGao>();
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element root = (Element) dom.getElementsByTagName("root").item(0);
		if (root != null) {
			NodeList childNl = root.getElementsByTagName("item");
			if (childNl != null && childNl.getLength() > 0) {
				for (int i = 0; i < childNl.getLength(); i++) {
					GongGao gonggao = new GongGao();
					Element childEntry = (Element) childNl.item(i);
					String title = childEntry.getAttributeNode("title")
							.getValue();
					// Content is the item's first child value, so an empty item element throws
					// NullPointerException.
					String content = childEntry.getFirstChild().getNodeValue();
					gonggao.setTitle(title);
					gonggao.setContent(content);
					vector.add(gonggao);
				}
				return vector;
			}
		}
		return vector;

	}

	// 删除我的酒店
	public Vector<MyHotel> delhotel(String hotelID) {
		// Removes saved hotels whose hotelid equals hotelID from the city groups in the vector
		// returned by Configs.getMyHotellist, and returns that same outer vector. A null or empty
		// hotelID changes nothing, and groups left without hotels stay in the vector.
		Vector<MyHotel> vector = new Vector<MyHotel>();
		vector = Configs.getMyHotellist();
		if (hotelID != null && !hotelID.equals("")) {
			if (vector.size() > 0) {
				for (int j = 0; j < vector.size(); j++) {
					// The inner bound is re-read on every pass, so the size after a removal is
					// used; equals is called on hotelID, so a saved hotel with a null hotelid
					// simply does not match.
					for (int k = 0; k < vector.get(j).getMHotellist().size(); k++) {
						MyHotel mHotel = new MyHotel();
						mHotel = vector.get(j).getMHotellist().get(k);
						if (hotelID.equals(mHotel.getHotelid())) {
							vector.get(j).getMHotellist().remove(k);
						}
					}
				}
				return vector;
			}
		}

		return vector;
	}

	// 添加我的酒店
	public Vector<MyHotel> addhotel(Hotel hotel) {
		// Appends a new city group holding only this hotel to the vector returned by
		// Configs.getMyHotellist, even when a group for the same city already exists, and returns
		// that vector; a null hotel leaves it unchanged.
		Vector<MyHotel> vector = new Vector<MyHotel>();
		vector = Configs.getMyHotellist();

		if (hotel != null) {
			MyHotel myHotel = new MyHotel();
			myHotel.setCityid(hotel.getCityinfo());
			Vector<MyHotel> myHotelchildList = new Vector<MyHotel>();
			myHotel.setCityname(hotel.getCityname());
			MyHotel mHotel = new MyHotel();
			mHotel.setHotelid(hotel.getId());
			mHotel.setHotelName(hotel.getHotelname());
			mHotel.setAddress(hotel.getAddress());
			mHotel.setContent(hotel.getContent());
			mHotel.setPicture(hotel.getPicture());
			// hnum comes from the hotel's total count by string concatenation, so a HotelNum of 42
			// becomes "42", and note is taken from Configs.getNote.
			mHotel.setHnum(hotel.getHotelNum() + "");
			mHotel.setNote(Configs.getNote());
			myHotelchildList.add(mHotel);
			myHotel.setMHotellist(myHotelchildList);
			vector.add(myHotel);
		}
		return vector;
	}

	// ///根据cityid查城市名
	public String areaname(String cityid) {
		// Linear search of Configs.getCitylist for the first City whose id equals cityid,
		// returning its name. Null is returned when cityid is null, empty or not found: with
		// cities {1, A} and {2, B}, "2" gives B and "3" gives null.
		String cityname = null;
		Vector<City> vector = new Vector<City>();
		vector = Configs.getCitylist();
		if (cityid != null && !cityid.equals("")) {
			for (int i = 0; i < vector.size(); i++) {
				if (cityid.equals(vector.get(i).getId())) {
					cityname = vector.get(i).getName();
					break;
				}

			}
			return cityname;
		}
		return cityname;
	}

	// 获取最新订单页面的_订单状态信息
	public Order readOrderState(InputStream in)
			throws ParserConfigurationException, SAXException, IOException,
			DOMException {
		// Uses the same field mapping as readOrderInfo but reads only the first order element,
		// ignoring later ones; with none, the returned Order is the unchanged new object.
		Order order = new Order();

		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbfactory.newDocumentBuilder();
		InputSource is = new InputSource(in);
		Document dom = db.parse(is);
		Element docEle = dom.getDocumentElement();
		NodeList nl = docEle.getElementsByTagName("order");
		if (nl != null && nl.getLength() > 0) {
			Element entry = (Element) nl.item(0);
			String isdp = entry.getAttribute("isdp");
			String uploadpic = entry.getAttribute("uploadpic");
			Element ID = (Element) entry.getElementsByTagName("id").item(0);
			Element hotelid = (Element) entry.getElementsByTagName("hotelid")
					.item(0);

			Element hotelname = (Element) entry.getElementsByTagName("hotelname").item(0);
			Element telphone = (Element) entry.getElementsByTagName("telphone").item(0);
			Element address = (Element) entry.getElementsByTagName("address").item(0);
			Element roomid = (Element) entry.getElementsByTagName("roomid").item(0);
			Element xinghao = (Element) entry.getElementsByTagName("xinghao").item(0);
			Element rooms = (Element) entry.getElementsByTagName("rooms").item(0);
			Element z_price = (Element) entry.getElementsByTagName("z_price").item(0);
			Element rzname = (Element) entry.getElementsByTagName("rzname").item(0);
			Element rzmobile = (Element) entry.getElementsByTagName("rzmobile").item(0);
			Element rztm1 = (Element) entry.getElementsByTagName("rztm1").item(0);
			Element rztm2 = (Element) entry.getElementsByTagName("rztm2").item(0);
			Element daily_price = (Element) entry.getElementsByTagName("daily_price").item(0);

			Element orderstatus = (Element) entry.getElementsByTagName("orderstatus").item(0);
			Element formid = (Element) entry.getElementsByTagName("formid").item(0);
			Element jiangjin = (Element) entry.getElementsByTagName("jiangjin").item(0);
			Element confirmtype = (Element) entry.getElementsByTagName("confirmtype").item(0);
			Element istel = (Element) entry.getElementsByTagName("istel").item(0);
			Element yuanyin = (Element) entry.getElementsByTagName("yuanyin").item(0);

			order.setIsdp(isdp);
			order.setUploadpic(uploadpic);
			order.setId(ID.getFirstChild().getNodeValue());
			order.setHotelid(hotelid.getFirstChild().getNodeValue());
			order.setHotelname(hotelname.getFirstChild().getNodeValue());
			order.setRoomid(roomid.getFirstChild().getNodeValue());
			order.setXinghao(xinghao.getFirstChild().getNodeValue());
			order.setAddress(address.getFirstChild().getNodeValue());
			order.setTelphone(telphone.getFirstChild().getNodeValue());
			order.setRooms(rooms.getFirstChild().getNodeValue());
			order.setZ_price(z_price.getFirstChild().getNodeValue());
			order.setRzname(rzname.getFirstChild().getNodeValue());
			order.setRzmobile(rzmobile.getFirstChild().getNodeValue());
			order.setRztm1(rztm1.getFirstChild().getNodeValue());
			order.setRztm2(rztm2.getFirstChild().getNodeValue());

			if (daily_price.getFirstChild() != null) {
				order.setDaily_price(daily_price.getFirstChild().getNodeValue());
			}

			if (orderstatus.getFirstChild() != null) {
				order.setOrderstatus(orderstatus.getFirstChild().getNodeValue());
			}
			if (formid.getFirstChild() != null) {
				order.setFormid(formid.getFirstChild().getNodeValue());
			}
			if (jiangjin.getFirstChild() != null) {
				order.setJiangjin(jiangjin.getFirstChild().getNodeValue());
			}

			if (confirmtype.getFirstChild() != null) {
				order.setConfirmtype(confirmtype.getFirstChild().getNodeValue());
			}
			if (istel.getFirstChild() != null) {
				order.setIstel(istel.getFirstChild().getNodeValue());
			}
			if (yuanyin.getFirstChild() != null) {
				order.setYuanyin(yuanyin.getFirstChild().getNodeValue());
			} else {
				order.setYuanyin("暂无");
			}
		}
		return order;
	}
}
