/*
 * Turns the server's JSON response strings into the app's model objects, with one static method
 * per kind of response. Each method parses the whole text and goes on only when "error_code" reads
 * as "200". It then walks the "data" member and builds models, usually putting a fixed host prefix
 * before relative image paths. The methods share no state and need no call order. Errors are
 * swallowed: a list method returns the items it built before the first exception (an empty list if
 * the envelope itself is bad), and a single-object method returns the model with whatever setters
 * had already run.
 */
package jp.co.melsalor.salonapps.common;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.melsalor.salonapps.model.Cat;
import jp.co.melsalor.salonapps.model.Coupon;
import jp.co.melsalor.salonapps.model.Image_Top;
import jp.co.melsalor.salonapps.model.Menu;
import jp.co.melsalor.salonapps.model.Menus;
import jp.co.melsalor.salonapps.model.News;
import jp.co.melsalor.salonapps.model.Shop;
import jp.co.melsalor.salonapps.model.ShopRootModel;
import jp.co.melsalor.salonapps.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	// Get List News
    public static List<News> getListNew(String data) {
		
		// The list is filled as each item is parsed, so an exception partway through returns the
		// items before it instead of nothing.
		List<News> list_news = new ArrayList<News>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			// The comparison is on text, and getString turns a numeric 200 into "200", so a number
			// or a string both pass.
			if(errorCode.equals("200")){
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i =0 ; i< jsonArray.length() ; i++){
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					int id =  jsonObject2.getInt("id");
					String content =  jsonObject2.getString("content");
					String title = jsonObject2.getString("title");
					String updated_at = jsonObject2.getString("updated_at");
					String is_new = jsonObject2.getString("is_new");
					String is_read = jsonObject2.getString("is_read");
					// Every key read here with getString or getInt is required, including is_new,
					// is_read and the others that are never set on the model: a missing key throws
					// and ends the whole parse.
					int isOptionPlus01 = jsonObject2.getInt("isOptionPlus01");
					
					int Position = -1;
					// Position stays -1 unless the field holds text other than empty or "null".
					// getString renders a JSON null as "null", so this check keeps getInt from
					// throwing on it.
					if (!TextUtils.isEmpty((jsonObject2.getString("position")))
							&& !"null".equals(jsonObject2.getString("position"))) {
						Position = jsonObject2.getInt("position");
					}

					String urlImage = jsonObject2.getString("image");
					
					String thumbnail = jsonObject2.getString("thumbnail");

					String wp_url = jsonObject2.getString("wp_url");
					int wp_flg = jsonObject2.getInt("wp_flg");

					News news = new News();
					news.setId(id);
					news.setContent(content.trim());
					// The timestamp is parsed as yyyy-MM-dd HH:mm:ss and rewritten in a
					// Japanese-style pattern with year, month, day, weekday and time. The weekday
					// text (E) follows the default locale. An unparsable value throws and ends the
					// parse.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date formatedDate = sdf.parse(updated_at.trim());
					sdf = new SimpleDateFormat("yyyy 年 MM 月 dd 日  (E)  HH 時 mm 分");
					news.setUpdated_at(sdf.format(formatedDate));
					news.setTitle(title.trim());
					// A JSON null arrives as the text "null" and is mapped to an empty image
					// rather than a prefixed URL; the thumbnail below is handled the same way.
					if("null".equals(urlImage.trim())){
						news.setImage("");
					}else{
						news.setImage("http://shop.example/" + urlImage.trim());
					}
					
					if("null".equals(thumbnail.trim())){
						news.setThumbnail("");
					}else{
						news.setThumbnail("http://shop.example/" + thumbnail.trim());
					}
					
					list_news.add(news);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list_news;
        
    }
	
	// Get top images
	public static List<Image_Top> getListTopImage(String data) {
		List<Image_Top> mImages = new ArrayList<Image_Top>();
		JSONObject userJson;
		try {
			userJson = new JSONObject(data);
			String errorCode = userJson.getString("error_code");
			if (errorCode.equals("200")) {
				JSONArray jsonArray = userJson.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String imageUrl = jsonObject.getString("image");
					// The link is optional: a missing url key leaves it empty, whereas image,
					// description and is_new are required and abort the parse when absent.
					String linkUrl = ""; 
					if (jsonObject.has("url")) {
						linkUrl = jsonObject.getString("url");
					}
					String des = jsonObject.getString("description");
					String is_new = jsonObject.getString("is_new");
					
					Image_Top item = new Image_Top();
					item.setImageUrl("http://shop.example/" + imageUrl.trim());
					item.setLinkUrl(linkUrl.trim());
					item.setDescription(des.trim());

					// is_url_open defaults to 0 when the key is absent.
					if (jsonObject.has("is_url_open")) {
						item.setIs_url_open(jsonObject.getInt("is_url_open"));
					} else {
						item.setIs_url_open(0);
					}
					// Only the exact text "1" (after trimming) marks the image as new; "0", "true"
					// or anything else gives false.
					if (is_new.trim().equals("1"))
						item.setNew(true);
					else
						item.setNew(false);
					mImages.add(item);
				}
			}

		} catch (Exception e) {
		}
		return mImages;
	}

	// Get List Menu
	public static List<Menus> getListMenus(String data) {
		
		List<Menus> menus = new ArrayList<Menus>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			if(errorCode.equals("200")){
				// Here data is an object whose cat array holds categories, each with its own menu
				// array. The two loops flatten every category's menus into one list in response
				// order, and the category name is not kept.
				JSONObject _data = jsonObject.getJSONObject("data");
				JSONArray cat = _data.getJSONArray("cat");
				for(int i = 0 ; i < cat.length() ; i ++){
					JSONObject jsonObject2 = cat.getJSONObject(i);
					String category = jsonObject2.getString("category");
					JSONArray menu = jsonObject2.getJSONArray("menu");
					for(int j = 0 ; j < menu.length() ; j ++){
						JSONObject jsonObject3 = menu.getJSONObject(j);
						int id = jsonObject3.getInt("id");
						String title = jsonObject3.getString("title");
						String content = jsonObject3.getString("content");
						String price = jsonObject3.getString("price");
						String image = jsonObject3.getString("image");
						// The image path gets the prefix with no null or empty check.
						image = "http://shop.example/" + image;
						int like = jsonObject3.getInt("liked");
						
						Menus menu2 = new Menus();
						menu2.setId(id);
						menu2.setTitle(title);
						menu2.setContent(content);
						menu2.setPrice(price);
						menu2.setImage(image);
						menu2.setLiked(like);
						menus.add(menu2);
					}
				}
			}
		} catch (Exception e) {

		}
		return menus;
	}
	
	// Get Shop detail
	public static Shop getShopDetail(String data) {
		
		// A Shop is always returned; if the envelope fails or error_code differs, it is the
		// freshly constructed default.
		Shop shop = new Shop();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);

			String errorCode = jsonObject.getString("error_code");

			if (errorCode.equals("200")) {
				JSONObject object = jsonObject.getJSONObject("data");
				int id = -1;
				String name = "";
				String image = "";
				String postcode1 = "";
				String postcode2 = "";
				String address1 = "";
				String address2 = "";
				double latiude = 0.0;
				double longtitude = 0.0;
				String bussiness_hour = "";
				String regular_holiday = "";
				String access_method = "";
				String seat_number = "";
				String parking = "";
				String phone1 = "";
				String phone2 = "";
				String phone3 = "";
				String responsible_person = "";
				String other_title = "";
				String other_content = "";
				
				// Each field is read in its own try, so a missing or mistyped key keeps only that
				// field at its default (-1, "" or 0.0) instead of stopping the fields after it.
				try {
					id = object.getInt("id");
				} catch (Exception e) {

				}
				try {
					name = object.getString("shop_name");
				} catch (Exception e) {

				}
				try {
					image = object.getString("image");
					// A JSON null reads as "null"; clearing it here makes the check below set an
					// empty image instead of building a URL.
					if(image.equals("null")){
						image = "";
					}
				} catch (Exception e) {

				}
				try {
					postcode1 = object.getString("postcode1");
				} catch (Exception e) {

				}
				try {
					postcode2 = object.getString("postcode2");
				} catch (Exception e) {

				}
				try {
					address1 = object.getString("address1");
				} catch (Exception e) {

				}
				try {
					address2 = object.getString("address2");
				} catch (Exception e) {

				}
				
				if(address1.equals("null")){
					address1 = "";
				}
				if(address2.equals("null")){
					address2 = "";
				}
				
				try {
					latiude = object.getDouble("latitude");
				} catch (Exception e) {

				}
				try {
					longtitude = object.getDouble("longitude");
				} catch (Exception e) {

				}
				try {
					bussiness_hour = object.getString("business_hour");
				} catch (Exception e) {

				}
				try {
					regular_holiday = object.getString("regular_holiday");
				} catch (Exception e) {

				}
				try {
					access_method = object.getString("access_method");
				} catch (Exception e) {

				}
				try {
					seat_number = object.getString("seat_number");
				} catch (Exception e) {

				}
				try {
					parking = object.getString("parking");
				} catch (Exception e) {

				}
				try {
					phone1 = object.getString("phone1");
				} catch (Exception e) {

				}
				try {
					phone2 = object.getString("phone2");
				} catch (Exception e) {

				}
				try {
					phone3 = object.getString("phone3");
				} catch (Exception e) {

				}
				try {
					responsible_person = object.getString("responsible_person");
				} catch (Exception e) {

				}
				try {
					other_title = object.getString("other_title");
				} catch (Exception e) {

				}
				try {
					other_content = object.getString("other_content");
				} catch (Exception e) {

				}

				// Only id, name and image are copied onto the Shop.
				shop.setId(id);
				shop.setShop_name(name);
				
				if(!image.equals("")){
					shop.setImage("http://shop.example/" + image.trim());
				}else{
					shop.setImage("");
				}
				
				String phone = "";
				if(phone1 != null && !phone1.trim().equals("") && !phone1.trim().equals("null")){
					phone = phone1;
				}
				
				if(phone2 != null && !phone2.trim().equals("") && !phone2.trim().equals("null")){
					phone = phone + "-" + phone2;
				}
				
				if(phone3 != null && !phone3.trim().equals("") && !phone3.trim().equals("null")){
					phone = phone + "-" + phone3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return shop;
	}
	
	// Get Cat detail
	public static Cat getCatDetail(String data) {
		
		Cat cat = new Cat();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			
			String errorCode = jsonObject.getString("error_code");
			
			if (errorCode.equals("200")) {
				JSONObject object = jsonObject.getJSONObject("data");
				int id = -1;
				String name = "";
				String image = "";
				String postcode1 = "";
				String postcode2 = "";
				String address1 = "";
				String address2 = "";
				double latiude = 0.0;
				double longtitude = 0.0;
				String bussiness_hour = "";
				String regular_holiday = "";
				String access_method = "";
				String seat_number = "";
				String parking = "";
				String phone1 = "";
				String phone2 = "";
				String phone3 = "";
				String responsible_person = "";
				String other_title = "";
				String other_content = "";
				
				// The same per-field fallback as getShopDetail applies here, and every field read
				// is later copied onto the Cat, directly or combined.
				try {
					id = object.getInt("id");
				} catch (Exception e) {
					
				}
				try {
					name = object.getString("shop_name");
				} catch (Exception e) {
					
				}
				try {
					// Unlike getShopDetail, there is no "null" handling here, and the value is
					// always prefixed when it is set below.
					image = object.getString("image");
				} catch (Exception e) {
					
				}
				try {
					postcode1 = object.getString("postcode1");
				} catch (Exception e) {
					
				}
				try {
					postcode2 = object.getString("postcode2");
				} catch (Exception e) {
					
				}
				try {
					address1 = object.getString("address1");
				} catch (Exception e) {
					
				}
				try {
					address2 = object.getString("address2");
				} catch (Exception e) {
					
				}
				
				if(address1.equals("null")){
					address1 = "";
				}
				if(address2.equals("null")){
					address2 = "";
				}
				
				try {
					latiude = object.getDouble("latitude");
				} catch (Exception e) {
					
				}
				try {
					longtitude = object.getDouble("longitude");
				} catch (Exception e) {
					
				}
				try {
					bussiness_hour = object.getString("business_hour");
				} catch (Exception e) {
					
				}
				try {
					regular_holiday = object.getString("regular_holiday");
				} catch (Exception e) {
					
				}
				try {
					access_method = object.getString("access_method");
				} catch (Exception e) {
					
				}
				try {
					seat_number = object.getString("seat_number");
				} catch (Exception e) {
					
				}
				try {
					parking = object.getString("parking");
				} catch (Exception e) {
					
				}
				try {
					phone1 = object.getString("phone1");
				} catch (Exception e) {
					
				}
				try {
					phone2 = object.getString("phone2");
				} catch (Exception e) {
					
				}
				try {
					phone3 = object.getString("phone3");
				} catch (Exception e) {
					
				}
				try {
					responsible_person = object.getString("responsible_person");
				} catch (Exception e) {
					
				}
				try {
					other_title = object.getString("other_title");
				} catch (Exception e) {
					
				}
				try {
					other_content = object.getString("other_content");
				} catch (Exception e) {
					
				}
				
				cat.setId(id);
				cat.setName(name);
				cat.setImage("http://shop.example/" + image.trim());
				// The postcode halves are joined with no separator, so "123" and "4567" give
				// "1234567". The address halves are joined with one space, so "A" and a null
				// second half (cleared to "") give "A ".
				cat.setPostCode(postcode1 + postcode2);
				cat.setAddress(address1 + " " + address2);
				cat.setLatitude(latiude);
				cat.setLongtitude(longtitude);
				cat.setBussiness_hour(bussiness_hour);
				cat.setRegularHoliday(regular_holiday);
				cat.setAccessMethod(access_method);
				cat.setSeatNumber(seat_number);
				cat.setParking(parking);
				
				// A phone part is kept only when it is non-empty and not "null", and each later
				// part is added with a leading hyphen. "03", "1234", "5678" give "03-1234-5678"; a
				// missing first part with "1234", "5678" gives "-1234-5678".
				String phone = "";
				if(phone1 != null && !phone1.trim().equals("") && !phone1.trim().equals("null")){
					phone = phone1;
				}
				
				if(phone2 != null && !phone2.trim().equals("") && !phone2.trim().equals("null")){
					phone = phone + "-" + phone2;
				}
				
				if(phone3 != null && !phone3.trim().equals("") && !phone3.trim().equals("null")){
					phone = phone + "-" + phone3;
				}		
				
				cat.setPhone(phone);
				cat.setReponsiblePerson(responsible_person);
				cat.setOtherTitle(other_title);
				cat.setOtherContent(other_content);
				
			}
		} catch (Exception e) {
			
		}
		
		return cat;
	}
	
	// Get Shop List
	public static List<Shop> getListShop(String data) {
		
		List<Shop> Shops = new ArrayList<Shop>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			if(errorCode != null && errorCode.equals("200")){
				// Here data is a flat array of shops. Only id, shop_name and image are read, and
				// all three are required.
				JSONArray object = jsonObject.getJSONArray("data");
				for(int i = 0 ; i < object.length() ; i ++){
					Shop shop = new Shop();
					JSONObject object2 = object.getJSONObject(i);
					
					int id = object2.getInt("id");
					String name = object2.getString("shop_name");
					shop.setId(id);
					shop.setShop_name(name);
					
					String image = object2.getString("image");
					shop.setImage("http://shop.example/" + image.trim());
					
					Shops.add(shop);
				}
			}
		} catch (Exception e) {
	
		}
		
		return Shops;
	}
	
	// Get Category List
	public static ShopRootModel getListCat(String data) {
		
		ShopRootModel shopRoot = new ShopRootModel();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			if(errorCode != null && errorCode.equals("200")){
				
				List <ShopRootModel.Category> catList = new ArrayList<ShopRootModel.Category>();
				
				JSONObject object = jsonObject.getJSONObject("data");
				// Categories come from data.shops, each holding an id, a cat_name and a shop_list
				// of shops.
				JSONArray cat = object.getJSONArray("shops");
				for(int i = 0 ; i < cat.length() ; i ++){
					
					ShopRootModel.Category category = new ShopRootModel.Category();
					
					JSONObject object2 = cat.getJSONObject(i);
					
					int id = object2.getInt("id");
					String cat_name = object2.getString("cat_name");
					
					category.setId(id);
					category.setCatName(cat_name);
					
					List <Shop> list_cat = new ArrayList<Shop>();
					
					JSONArray shop = object2.getJSONArray("shop_list");
					for(int j = 0 ; j < shop.length() ; j ++){
						JSONObject object3 = shop.getJSONObject(j);
						int id_shop = object3.getInt("id");
						String shop_name = object3.getString("shop_name");
						String thumb = object3.getString("thumbnail");
						// favorite must be present as an integer even though it is not stored; if
						// it is missing, the parse stops at that shop.
						int fav = object3.getInt("favorite");
						
						Shop shopModel = new Shop();
						shopModel.setId(id_shop);
						shopModel.setShop_name(shop_name);
						if(!thumb.equals("null") && !thumb.equals("")){
							shopModel.setImage("http://shop.example/" + thumb.trim());
						}else{
							shopModel.setImage("");
						}
						
						list_cat.add(shopModel);
					}
					
					category.setShopList(list_cat);
					
					catList.add(category);
				}
				
				// The categories are attached before favorite_list is read, so a failure there
				// still returns the categories, with the favorite left at the ShopRootModel
				// default.
				shopRoot.setCategories(catList);
				
				ShopRootModel.Favorite fav = new ShopRootModel.Favorite();
				
				List <Shop> list_fav = new ArrayList<Shop>();
				
				JSONObject object1 = jsonObject.getJSONObject("data");
				JSONArray favorite = object1.getJSONArray("favorite_list");
				
				for(int j = 0 ; j < favorite.length() ; j ++){
					JSONObject object3 = favorite.getJSONObject(j);
					// Favorite entries carry the id under shop_id, not under id as in shop_list.
					int id_shop = object3.getInt("shop_id");
					String shop_name = object3.getString("shop_name");
					String thumb = object3.getString("thumbnail");
					
					Shop shopModel = new Shop();
					shopModel.setId(id_shop);
					shopModel.setShop_name(shop_name);
					if(!thumb.equals("") && !thumb.equals("null")){
						shopModel.setImage("http://shop.example/" + thumb.trim());
					}else{
						shopModel.setImage("");
					}
					
					list_fav.add(shopModel);
				}
				
				fav.setShopList(list_fav);
				
				shopRoot.setFavorite(fav);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return shopRoot;
	}
	
	// Get Video List
	public static List<Video> getlistVideo(String data) {
		
		List<Video> videos = new ArrayList<Video>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			if(errorCode != null && errorCode.equals("200")){
				// data is an array of videos; every field except thumbnail falls back to its
				// default when missing.
				JSONArray array = jsonObject.getJSONArray("data");
				Log.e("AAAAAAAAAAAa", "PPPPP"+array.length());
				for(int i = 0 ; i < array.length() ; i ++){
					JSONObject object = array.getJSONObject(i);
					
					int id = -1;
					String title = "";
					String videoID = "";
					String detailVideo = "";
					String published = "";
					
					try {
						id = object.getInt("id");
					} catch (Exception e) {
						
					}
					try {
						title = object.getString("title");
					} catch (Exception e) {
						
					}
					try {
						videoID = object.getString("video_id");
					} catch (Exception e) {
						
					}
					try {
						detailVideo = object.getString("detail");
					} catch (Exception e) {
						
					}
					try {
						published = object.getString("published");
					} catch (Exception e) {
						
					}
					
					// only the first thumbnail entry is used
					JSONArray thumb = object.getJSONArray("thumbnail");
					String thumbnail = null;
					// The loop runs exactly once and reads index 0. An empty or missing thumbnail
					// array throws and ends the parse, keeping only the videos added so far. The
					// URL is stored as given, without the host prefix.
					for(int k = 0 ; k < 1 ; k ++){
						JSONObject object2 = thumb.getJSONObject(k);
						thumbnail = object2.getString("url");
					}
					
					Video video = new Video();
					video.setId(id);
					video.setTitle(title);
					video.setVideoID(videoID);
					video.setDetailVideo(detailVideo);
					video.setPublished(published);
					video.setThumbnail(thumbnail);
					
					videos.add(video);
				}
			}
		} catch (Exception e) {
			
		}
		
		return videos;
	}
	
	// Get List Favorite Menu
	public static List<Menu> getListFavoriteMenu(String data) {
		
		List<Menu> menus = new ArrayList<Menu>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			if(errorCode != null && errorCode.equals("200")){
				
				JSONObject object = jsonObject.getJSONObject("data");
				// format_menu is required: if it is absent, the parse stops before any menu is
				// read, even though its value is never stored.
				String format_menu = object.getString("format_menu");
				JSONArray array = object.getJSONArray("menulike");
				for(int i = 0 ; i < array.length() ; i ++){
					JSONObject object2 = array.getJSONObject(i);
					
					int id = object2.getInt("id");
					String title = object2.getString("title");
					String content = object2.getString("content");
					String price = object2.getString("price");
					// The image path gets the prefix with no null or empty check.
					String image = "http://shop.example/" + object2.getString("image");
					
					Menu menu = new Menu();
					
					menu.setId(id);
					menu.setTitle(title);
					menu.setContent(content);
					menu.setImage(image);
					menu.setPrice(price);
					
					menus.add(menu);
				}
			}
		} catch (Exception e) {
			
		}
		
		return menus;
	}
	
	// Get List Coupon
	public static List<Coupon> getListCoupon(String data) {
		
		List<Coupon> coupons = new ArrayList<Coupon>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			// The full response is written to the debug log before the error code is checked.
			Log.d("JsonBanner", jsonObject.toString());
			if(errorCode != null && errorCode.equals("200")){
				JSONArray array = jsonObject.getJSONArray("data");
				for(int i = 0 ; i < array.length() ; i ++){
					JSONObject object = array.getJSONObject(i);
					
					// All of these keys are required even though only id, name and coupon_image
					// reach the Coupon; a missing one stops the list at that coupon.
					int id = object.getInt("id");
					String name = object.getString("name");
					String is_due_date = object.getString("is_due_date");
					String due_date = object.getString("due_date");
					int limit_num = object.getInt("limit_num");
					String condition1 = object.getString("condition");
					String coupon_type = object.getString("coupon_type");
					int is_birthday = object.getInt("is_birthday");
					String coupon_image = object.getString("coupon_image");
					
					Coupon coupon = new Coupon();
					
					coupon.setId(id);
					coupon.setName(name);
					// A null or empty image becomes an empty string; otherwise the path gets the
					// host prefix.
					if(!coupon_image.equals("null") && !coupon_image.equals("")){
						coupon.setCoupon_image("http://shop.example/" + coupon_image);
					}else{
						coupon.setCoupon_image("");
					}
					
					coupons.add(coupon);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return coupons;
	}
	
	// Get Coupon Birthday
	public static List<Coupon> getCouponBirthday(String data) {
		
		List<Coupon> coupons = new ArrayList<Coupon>();
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			String errorCode = jsonObject.getString("error_code");
			if(errorCode != null && errorCode.equals("200")){
				JSONArray array = jsonObject.getJSONArray("data");
				for(int i = 0 ; i < array.length() ; i ++){
					JSONObject object = array.getJSONObject(i);
					
					int id = object.getInt("id");
					String name = object.getString("name");
					String is_due_date = object.getString("is_due_date");
					String due_date = object.getString("due_date");
					int limit_num = object.getInt("limit_num");
					String condition1 = object.getString("condition");
					String coupon_type = object.getString("coupon_type");
					int is_birthday = object.getInt("is_birthday");
					
					Coupon coupon = new Coupon();
					
					coupon.setId(id);
					coupon.setName(name);
					
					// Only coupons whose is_birthday is exactly 1 are returned; the others are
					// built and then dropped. Each one still needs every key above, so one
					// incomplete coupon ends the list.
					if(is_birthday == 1){
						coupons.add(coupon);
					}
				}
			}
		} catch (Exception e) {
			
		}
		
		return coupons;
	}
}
