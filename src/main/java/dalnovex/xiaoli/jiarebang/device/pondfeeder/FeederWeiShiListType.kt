/*
 * Gson type token for reading a JSON array as an ArrayList of FeederWeiShiModel.
 */
package dalnovex.xiaoli.jiarebang.device.pondfeeder

import com.google.gson.reflect.TypeToken
import dalnovex.xiaoli.jiarebang.beans.FeederWeiShiModel

class FeederWeiShiListType : TypeToken<ArrayList<FeederWeiShiModel>>()
