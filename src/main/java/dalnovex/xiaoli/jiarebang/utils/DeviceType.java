package dalnovex.xiaoli.jiarebang.utils;

/** The device kinds; DeviceListBean.device_type holds a constant's name. */
public enum DeviceType {
    DEVICE_AQ610,
    DEVICE_PLANT_WALL,
    DEVICE_POND_FEEDER,
    DEVICE_FISH_BOWL,
    DEVICE_PUMP,
    DEVICE_POND_FILTER
}
