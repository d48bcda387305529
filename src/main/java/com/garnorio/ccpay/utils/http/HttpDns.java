/*
 * Checks whether DNS answers for selected hosts differ from known addresses, keying every host by
 * its MD5 in one SharedPreferences file. parseHost first lets request fetch a server list once,
 * which save writes as key-value entries that also replace the set of hosts to check; it then
 * resolves the host in the background, and isHijack compares the answers with the address from
 * getIP. Hosts found hijacked go into mHijackCache, whose keys writeHold persists under FILE_NAME,
 * and getHostIp hands out the stored address only for those hosts. parseIpOnce records a host's
 * first resolved address until server entries have been saved.
 */
package com.garnorio.ccpay.utils.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garnorio.ccpay.bean.EntityCacheDataBean;
import com.garnorio.ccpay.network.EntityRequestBean;
import com.garnorio.ccpay.network.HttpClientInst;
import com.garnorio.ccpay.network.OnRequestAction;
import com.garnorio.ccpay.network.ProtocolBase;
import com.garnorio.ccpay.sdk.SDK;
import com.garnorio.ccpay.utils.HttpConstants;
import com.garnorio.ccpay.utils.MD5Util;
import com.garnorio.ccpay.utils.thread.PriorityThreadPool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTPDNS处理类（单例）<br/>
 * 用于检测数据域名是否被劫持
 */

public class HttpDns {
	private final static String TAG = HttpDns.class.getSimpleName();

	private static volatile HttpDns instance = null;

	private SharedPreferences mPreferences;
	//请求结果
	private Result mRequestResult = Result.Fail;
	//是否解析过ip
	private boolean mParseIpDone = false;
	//缓存解析的IP信息
	private ConcurrentHashMap<String, Boolean> mHijackCache = new ConcurrentHashMap<>();

	/**
	 * Synchronized on the class, so concurrent first calls build one instance; the constructor
	 * needs SDK's application to be available already.
	 */
	public static synchronized HttpDns getInstance() {
		if (instance == null) {
			instance = new HttpDns();
		}
		return instance;
	}

	private HttpDns() {
		// Field initializers such as mNeedCheckHosts run before this constructor body, even though
		// they are declared below it.
		mPreferences = SDK.getInstance().getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		//数据生效域名加载出来
		Set<String> needHookHost = mPreferences.getAll().keySet();
		if (needHookHost != null && !needHookHost.isEmpty()) {
			// The FILE_NAME entry holds the persisted hijack list rather than a host key, so it is
			// dropped from the hosts to check.
			needHookHost.remove(FILE_NAME);
		}
		if (needHookHost != null && !needHookHost.isEmpty()) {
			mNeedCheckHosts.addAll(needHookHost);
		} else {
			// With nothing persisted, only the built-in DHOST key is checked.
			mNeedCheckHosts.add(DHOST);
		}
	}

	private HashSet<String> mNeedCheckHosts = new HashSet<>();
	/**
	 * Fail is the start value and onFailure leaves it unchanged, so request may fetch again;
	 * Success marks a received response; Save marks stored server entries, after which saveAddress
	 * stops writing resolved addresses.
	 */
	private enum Result {
		Success,
		Fail,
		Save
	}

	/**
	 * 真实有效域名的MD5
	 */
	private static final String DHOST = "7c20d4bdc77fd09d84d5586796469079";
	private static final String DIP = "DE9CCE42A1D5B99C9B3F57F549A5E06A";
	private static final String FILE_NAME = "abc.aby";

	/**
	 * 开始检测域名是否被劫持
	 */
	public void parseHost(final String host) {
		// Called on every check but returns at once unless the state is still Fail.
		request();
		//检测
		if (!TextUtils.isEmpty(host) && mNeedCheckHosts.contains(MD5Util.string2MD5(host))) {
			// Only hosts whose MD5 is in the check set are resolved, and the lookup runs off the
			// calling thread.
			PriorityThreadPool.getInstance().executeBkgTask(new Runnable() {
				@Override
				public void run() {
					isHijack(host);
				}
			});
		}
	}

	/**
	 * 首次解析域名对应的IP地址，用于拨测
	 */
	public void parseIpOnce(final String host) {
		// mParseIpDone turns true only after an address is stored, so until then each call for a
		// checked host starts another lookup.
		if (!mParseIpDone && !TextUtils.isEmpty(host)) {
			//如果ip没有解析过
			String hostMD5 = MD5Util.string2MD5(host);
			if (!mNeedCheckHosts.contains(hostMD5)) {
				//任务不需要检测
				return;
			}
			//如果域名已记录为被劫持
			if (mHijackCache.containsKey(hostMD5)) {
				//无需缓存
				return;
			}
			PriorityThreadPool.getInstance().executeBkgTask(new Runnable() {
				@Override
				public void run() {
					try {
						InetAddress[] addresses = InetAddress.getAllByName(host);
						if (addresses != null && addresses.length > 0) {
							// Only the first address is kept; a lookup failure is ignored and
							// leaves mParseIpDone false, so a later call tries again.
							saveAddress(host, addresses[0].getHostAddress());
						}
					} catch (Exception ignore) {
					}
				}
			});
		}
	}

	/**
	 * 缓存IP
	 */
	private void saveAddress(String host, String address) throws Exception {
		// Once server entries are saved they take precedence over locally resolved addresses.
		if (mRequestResult == Result.Save) {
			//如果已保存服务器下发的域名和ip信息
			return;
		}
		//保存数据
		mPreferences.edit().putString(MD5Util.string2MD5(host), ProtocolBase.encode(address)).commit();
		mParseIpDone = true;
	}

	/**
	 * 判断数据是否被劫持
	 */
	private void isHijack(String host) {
		boolean isHijack;
		String hostKey = MD5Util.string2MD5(host);
		try {
			InetAddress[] addresses = InetAddress.getAllByName(host);
			if (addresses != null && addresses.length > 0) {
				// origin is the stored address for this key, or the built-in one for DHOST; when
				// none is known no answer can equal it, so the host counts as hijacked.
				String origin = getIP(hostKey);
				boolean contains = false;
				// One match among all answers is enough; e.g. two answers where only the second
				// equals origin give isHijack false.
				for (InetAddress item : addresses) {
					if (TextUtils.equals(item.getHostAddress(), origin)) {
						contains = true;
						break;
					}
				}
				//如果包含了和缓存一样的ip地址为正常
				isHijack = !contains;
			} else {
				//非正常流程
				isHijack = true;
			}
		} catch (UnknownHostException exception) {
			//解析失败视为被劫持
			isHijack = true;
		}
		//结果处理
		if (isHijack) {
			mHijackCache.put(hostKey, true);
		} else {
			// A later clean check removes the key, so the cache holds only each host's latest
			// result.
			mHijackCache.remove(hostKey);
		}
		//缓存数据
		writeHold();
	}

	/**
	 * 持久化缓存
	 */
	private void writeHold() {
		// Writes the hijacked keys as one comma-joined string, and an empty string when the cache
		// is empty; the cast makes keySet bind to the Map signature returning Set, since
		// ConcurrentHashMap's KeySetView overload is missing on older Android runtimes.
		mPreferences.edit().putString(FILE_NAME, TextUtils.join(",", ((AbstractMap<String, Boolean>) mHijackCache).keySet())).commit();
	}

	/**
	 * 获取某域名对应的IP信息
	 */
	private String getIP(String hostKey) {
		String ip = null;
		try {
			//获取缓存的有效域名的IP信息
			ip = ProtocolBase.decode(mPreferences.getString(hostKey, ""));
		} catch (Exception exception) {
		}
		// The built-in DIP is a fallback only for the DHOST key; other keys without a usable
		// stored value get none.
		if (TextUtils.isEmpty(ip) && TextUtils.equals(hostKey, DHOST)) {
			//缓存中没有时使用内置IP
			try {
				ip = ProtocolBase.decode(DIP);
			} catch (Exception ignored) {
			}
		}
		//返回缓存的IP地址
		return ip;
	}

	/**
	 * 返回当前主机有效IP地址信息
	 */
	public String getHostIp(String host) {
		String hostKey = MD5Util.string2MD5(host);
		// An address is returned only for hosts whose last check found them hijacked; otherwise
		// the result is null.
		if (mHijackCache.containsKey(hostKey)) {
			//当前域名地址被劫持
			return getIP(hostKey);
		}
		return null;
	}

	/**
	 * 请求最新服务器域名对应数据
	 */
	private void request() {
		// Only Fail starts a fetch, so after a failed request the next parseHost tries again.
		if (mRequestResult != Result.Fail) {
			//如果已经请求过且成功-----那么不再请求
			return;
		}
		HttpClientInst.getIns().get(HttpConstants.getDnsCheckApi(), Charset.defaultCharset().name(), new OnRequestAction() {
			@Override
			public void onSuccess(EntityRequestBean requestBean, Object object) {
				super.onSuccess(requestBean, object);
				// Set before parsing, so even a body that cannot be parsed stops further requests.
				mRequestResult = Result.Success;
				//解析操作
				try {
					JSONArray jsonArray = new JSONObject(String.valueOf(object)).optJSONArray("results");
					if (jsonArray != null) {
						List<EntityCacheDataBean> beans = new ArrayList<>();
						for (int index = 0; index < jsonArray.length(); index++) {
							JSONObject jsonObject = jsonArray.getJSONObject(index);
							// Names are lowercased to form keys; org.json's optString gives an
							// empty name for a missing field, and save skips it.
							EntityCacheDataBean dataBean = new EntityCacheDataBean(jsonObject.optString("name").toLowerCase(), jsonObject.optString("kvalue"));
							beans.add(dataBean);
						}
						save(beans);
					}
				} catch (Exception exception) {
				}
			}

			@Override
			public void onFailure(int code, String error) {
				super.onFailure(code, error);
			}
		});
	}

	/**
	 * 缓存数据
	 */
	private void save(List<EntityCacheDataBean> beans) {
		if (beans != null && !beans.isEmpty()) {
			// The check set is cleared only for a non-empty list, so an empty results array keeps
			// the current hosts.
			mNeedCheckHosts.clear();
			SharedPreferences.Editor editor = mPreferences.edit();
			for (EntityCacheDataBean bean : beans) {
				final String host = bean.key;
				if (TextUtils.isEmpty(host)) {
					continue;
				}
				mNeedCheckHosts.add(host);
				editor.putString(host, bean.value);
			}
			editor.commit();
			//状态修改
			mRequestResult = Result.Save;
		}
	}

}
