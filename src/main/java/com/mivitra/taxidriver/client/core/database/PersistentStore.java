/*
 * Declares the storage contract for the driver client's local data: bookings and their status,
 * receipts, trip tracking points, chat messages, fleet, vehicle and shift settings, payment
 * methods, banners and the driver's own profile and session flags. Methods are named as writers
 * (add, update, delete, clear, clean) or readers (get, is, has), often in matching pairs. The
 * interface has no access modifier, so only classes in this package can implement it or call
 * through it. What a reader returns when nothing has been stored is left to the implementing
 * class.
 */
package com.mivitra.taxidriver.client.core.database;

import IDTech.MSR.XMLManager.StructConfigParameters;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.Banner;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.setting.Shift;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method is public and abstract by the language rules, so an implementing class must declare
 * each one public.
 */
interface PersistentStore {

	void addVehicleType(List<VehicleType> listVehicleType);

	/**
	 * The configuration is keyed by a model string, and the same string is the only argument of
	 * the matching reader geConfigParameters.
	 */
	void addConfigParameter(String strModel, StructConfigParameters configParams);

	void addRVSSetting(RVSSetting rvsSetting);

	void addBook(Book book);

	void addPaymentMethods(List<PaymentMethod> paymentMethods);

	void addReceipt(Receipt receipt);

	void addBanners(AdsBanner mAdsBanner);

	void addDriverInfo(UserInfo driverInfo);

	void addTime(long timeStamp);

	void addFleetInfo(FleetInfo fleetInfo);

	/**
	 * One latitude and longitude pair is passed per call, tagged with the booking id; the boolean
	 * result is the implementation's report, and its meaning is not fixed here.
	 */
	boolean addTrackingLocation(double lat, double lon, String bookingId);

	long getDuration(String bookingId);

	long getLastTimeDuration(String bookingId);

	void updateDestinationAndDistanceHardware(BookingLocation destination);

	/**
	 * This overload names no booking, so the implementing class decides which booking row receives
	 * the duration and timestamp; the next overload targets one booking by id.
	 */
	void updateDuration(long duration, long timeStamp);

	void updateDuration(long duration, long timeStamp, String bookingId);

	void clearReceipt();

	void deleteReceipt(String bookingId);

	void deleteBook(String bookingId);

	void clearBook();

	void clearBookAll();

	Book getBooking(String deliveryId);

	boolean hasBook(String bookingId);

	/**
	 * Reads a page of bookings from offset with at most limit entries; for example offset 20 and
	 * limit 10 asks for the third page of ten. addListBooking is the bulk writer.
	 */
	List<Book> getListBooking(int offset, int limit);

	void addListBooking(List<Book> bookings);

	Receipt getReceipt(String deliveryId);

	List<Book> getBook();

	RVSSetting getRVSSetting();

	/**
	 * The name is spelled geConfigParameters, and callers must use it exactly as written.
	 */
	StructConfigParameters geConfigParameters(String strModel);

	String getPublicKey(boolean replacePublicKey);

	String getPhone();

	String getPosition();

	String getPlateNumber();

	List<Currency> getCurrencies();

	DriverInfo getDriverInfo();

	UserInfo getUserInfo();

	boolean isHaveUserData();

	String getVehicleTypeOperation();

	List<PlateNumber> getPlateNumbers();

	String getQueueId();

	String getVehicleType();

	Operation getOperation();

	Shift getShift();

	/**
	 * Overloaded with the no-argument isHidePrice below, which takes no delivery id.
	 */
	boolean isHidePrice(String deliveryId);

	boolean isEa(String dedId);

	boolean isEb(String dedId);

	boolean isHidePrice();

	boolean isHideDesOD(String vehicleType);

	boolean isNotEmpty();

	boolean isJoinedQueue();

	boolean isNotCompleteBook();

	List<Banner> getBanners();

	BookingLocation getDestination();

	boolean isHideDesRV(String vehicleType);

	boolean isArriveLimit();

	TripTrackingLocation getListWayPoints1(String deliveryId);

	String getUserId();

	Book getBookingForPayment();

	boolean getConfigEnterCard();

	boolean getCarHailing();

	int getStatusDriver();

	void updateStatusDriver(int status);

	boolean is24h();

	double getTip(String deliveryId);

	String getBookId();

	boolean isVehicleHw();

	void updateBook(Book book);

	void updateToken(String token);

	/**
	 * This overload and updateStatus(String, int) differ only in parameter order, so the argument
	 * types pick the method: updateStatus(2, "B1") binds here and updateStatus("B1", 2) binds to
	 * the other.
	 */
	void updateStatus(int status, String bookId);

	/**
	 * The direction flag has the same meaning as the increase argument of
	 * RVSSettingDB.adjustInbox.
	 */
	void updateInboxNumber(boolean isIncrease);

	void updateAvatar(String avatarPath);

	boolean getPlateNumberClickable();

	/**
	 * Returns the concrete HashMap type, so implementations cannot return some other Map.
	 */
	HashMap<String, String> getUserIdAndFleetId();

	long getTime();

	boolean isForceMeter();

	boolean isRequireHardwareMeter();

	boolean getHardwareMeter();

	boolean getStandInQueue();

	boolean isStarRating();

	boolean getAvatarEditable();

	String getFullPhone();

	boolean isSwitchMap();

	FleetInfo.AboutSetting getAboutSetting();

	List<PaymentMethod> getListPaymentMethod();

	boolean isShowSettlementHistory();

	PaymentMethod getPaymentMethods(String type);

	boolean isShowDriverDeduc();

	boolean isShowTransactionFee();

	double getDriverAppAlert();

	String getUnitDistance();

	int getArriveValue();

	int getInboxNumber();

	boolean isShowPromo();

	void addQueueId(String queueID);

	void addOperation(Operation com);

	void addVehicle(Vehicle vehicle);

	void addPlateNumbers(List<PlateNumber> plateNumbers);

	void addPosition(String position);

	/**
	 * Messages are grouped by an ident string, and the same key is passed to getMessages,
	 * addMessageSend and updateMessageStatus.
	 */
	void addMessageReceiver(Message mess, String ident);

	ArrayList<Message> getMessages(String ident);

	void addMessageSend(Message mess, String ident);

	void updateMessageStatus(String ident, int status);

	int getGoogleAddressFormat();

	/**
	 * Takes a booking id, while the other message methods take an ident.
	 */
	void cleanTrackingAndMessage(String bookingId);

	int checkMultiNavigation();

	void updateStatusAndStartTrip(String bookingId, int status);

	boolean isCancelTripOnWay();

	String getDeviceToken();

	void updateHardwareMeter(boolean hardwareMeter);

	void updateLike(boolean like);

	void updateOperation(boolean logout, String vehicleType, String plateNumber);

	void setJoinQueue(boolean joinQueue);

	void updateStatus(String bookingId, int status);

	/**
	 * A third updateStatus overload; a boolean second argument binds here rather than to the int
	 * version.
	 */
	void updateStatus(String bookingId, boolean isStartTrip);

	void updateStatusAndCancel(String bookingId, int canceled, int pickUpTime);

	void updatePickUpLocation(double latitude, double longitude);

	void updateNote(String bookingId, String note);

	void updateDestination(String bookingId, BookingLocation destination);

	void updateStar(int rattingStar);

	String getApplyTo();

	void updatePlateNumber(String plateNumber);

	/**
	 * Takes ten positional parameters: seven booleans and three ints. Swapping two values of the
	 * same type still compiles, so callers must follow this order exactly.
	 */
	void updateConfigDrv(boolean arriveLimit, boolean cancelTripOnWay,
						 boolean starRating, boolean showPromo, int arriveValue,
						 int googleAddressFormat, boolean hardwareMeter,
						 int inboxInterval, boolean forceMeter, boolean standInQueue);

	Vehicle getVehicle();
}
