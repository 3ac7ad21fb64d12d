package dalnovex.xiaoli.jiarebang.app;

import android.app.Application;
import android.location.Geocoder;

import java.util.Locale;

import dalnovex.xiaoli.jiarebang.device.DeviceListActivity;
import dalnovex.xiaoli.jiarebang.device.aq610.AQ610Activity;
import dalnovex.xiaoli.jiarebang.device.aq610.ActivityDingShiModeSet;
import dalnovex.xiaoli.jiarebang.device.aq610.ActivityJianGeModeSet;
import dalnovex.xiaoli.jiarebang.device.aq610.ActivityWenKongModeSet;
import dalnovex.xiaoli.jiarebang.device.bluetooth.hew.BleSearchActivity;
import dalnovex.xiaoli.jiarebang.device.bluetooth.hew.HewBluetoothDeviceActivity;
import dalnovex.xiaoli.jiarebang.device.bluetooth.hew.HewFishBowlBlePeriodActivity;
import dalnovex.xiaoli.jiarebang.device.hewfishbowl.HewFishBowlActivity;
import dalnovex.xiaoli.jiarebang.device.plant_wall.ActivityPlantWallLightPeriodSet;
import dalnovex.xiaoli.jiarebang.device.plant_wall.ActivityPlantWallTempSet;
import dalnovex.xiaoli.jiarebang.device.plant_wall.ActivityWateringSet;
import dalnovex.xiaoli.jiarebang.device.plant_wall.PlantWallActivity;
import dalnovex.xiaoli.jiarebang.device.pondfeeder.PondFeederDetailActivity;
import dalnovex.xiaoli.jiarebang.device.pondteam.PondDeviceDetailActivity;
import dalnovex.xiaoli.jiarebang.device.shuibeng.ShuiBengActivity;

/**
 * The application. Besides the instance, it holds the screens that are open so that other screens can
 * reach them: each screen puts itself here in onCreate and clears its field in onDestroy, so a field is
 * null while its screen is closed.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /** The device list (launcher); device screens ask it to reload after a rename or delete. */
    public DeviceListActivity mDeviceUi;
    public DeviceListActivity mXiaoLiUi;

    public AQ610Activity aq610UI;
    public ActivityWenKongModeSet aq610TempUI;
    public ActivityJianGeModeSet aq610JianGeUI;
    public ActivityDingShiModeSet aq610DingShiUI;

    public PlantWallActivity plantWallUI;
    public ActivityPlantWallTempSet plantWallTempSetUI;
    public ActivityWateringSet plantWallWateringSetUI;
    public ActivityPlantWallLightPeriodSet plantWallLightSet;

    public HewFishBowlActivity hewFishBowlUI;
    public HewBluetoothDeviceActivity hewBleUI;
    public BleSearchActivity bleSearchUI;
    public HewFishBowlBlePeriodActivity mFishbowlBlePeriodUi;

    public PondFeederDetailActivity pondFeederUI;
    public ShuiBengActivity deviceShuiBengUI;
    public PondDeviceDetailActivity pondDeviceDetailUI;

    private Geocoder geocoder;

    /** The geocoder that LocationUtil looks places up with (Chinese names), one for the app. */
    public synchronized Geocoder getGeocoder() {
        if (geocoder == null) {
            geocoder = new Geocoder(this, Locale.CHINA);
        }
        return geocoder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
