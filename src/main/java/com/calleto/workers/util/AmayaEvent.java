/*
 * Groups small payload classes that carry results and user choices between parts of the app. Each
 * nested class only holds public fields, set once by its constructor, with no logic of its own.
 * Most pair a success flag with the data a caller needs, so a receiver checks the flag before
 * reading the data. Constructors store the given references as they are, so a list or map changed
 * by the sender after construction is also changed for every holder of the event.
 */
package com.calleto.workers.util;

import com.google.android.gms.location.places.Place;
import com.calleto.workers.bean.CityGuideBean;
import com.calleto.workers.bean.FetchBean;
import com.calleto.workers.bean.HotspotPoi;
import com.calleto.workers.bean.TravisBean;
import com.calleto.workers.models.network.Driver;
import com.calleto.workers.models.network.Heatmap;
import com.calleto.workers.models.network.PaxHeatmap;
import com.calleto.workers.models.network.ServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AmayaEvent {
    /**
     * Carries a string-to-string map of cars together with a success flag; the map argument comes
     * first in the constructor.
     */
    public static class ServiceInfoCarEvent{
        public boolean success;
        public HashMap<String,String> cars;
        public ServiceInfoCarEvent(HashMap<String,String> cars, boolean success){
            this.success = success;
            this.cars = cars;
        }
    }
    /**
     * Holds only a success flag, so a receiver learns nothing more than whether the step worked.
     */
    public static class TravisIconDisplayEvent{
        public boolean success;
        public TravisIconDisplayEvent(boolean success){
            this.success = success;
        }
    }

    /**
     * Pairs a success flag with a last_syn_time string kept exactly as passed. Note that the flag
     * comes first in the constructor.
     */
    public static class TravisDisplayEvent{
        public boolean success;
        public String last_syn_time;
        public  TravisDisplayEvent(boolean success, String last_syn_time){
            this.last_syn_time = last_syn_time;
            this.success = success;
        }
    }
    /**
     * Wraps one TravisBean result; when success is false, the bean may not be usable.
     */
    public static class TravisEvent{
        public boolean success;
        public TravisBean travisBean;
        public TravisEvent(TravisBean travisBean, boolean success) {
            this.travisBean = travisBean;
            this.success=success;
        }
    }
    /**
     * Carries a list of FetchBean results in the field fetchBeen.
     */
    public static class FetchEvent{
        public boolean success;
        public List<FetchBean> fetchBeen;

        public FetchEvent(List<FetchBean> fetchBeen, boolean success) {
            this.fetchBeen = fetchBeen;
            this.success=success;
        }
    }

    /**
     * Carries a city string and has no success flag.
     */
    public static class FindCityEvent{
        public String city;
        public FindCityEvent(String city) {
            this.city = city;
        }
    }
    public static class VoteEvent{
        public boolean success;
        public VoteEvent(boolean success){
            this.success=success;
        }
    }

    /**
     * Passes a Places API Place chosen by the user; it has no success flag.
     */
    public static class SelectAddressEvent{
        public Place place;
        public SelectAddressEvent(Place place){
            this.place=place;
        }
    }
    /**
     * Holds the raw response string next to the success flag, with the response passed first.
     */
    public static class SharePoiEvent{
        public boolean success;
        public String response;
        public SharePoiEvent(String response,boolean success){
            this.success=success;
            this.response=response;
        }
    }

    /**
     * Unlike most events here, the flag comes before the message in the constructor, so swapped
     * arguments will not compile only because their types differ.
     */
    public static class CallbackEvent{
        public boolean success;
        public String msg;
        public CallbackEvent(boolean success,String msg){
            this.success=success;
            this.msg=msg;
        }
    }
    /**
     * Carries a single HotspotPoi.
     */
    public static class GeoEvent{
        public HotspotPoi poi;
        public GeoEvent(HotspotPoi poi){
            this.poi=poi;
        }
    }
    public static class CityGuideEvent{
        public boolean success;
        public CityGuideBean bean;
        public CityGuideEvent(CityGuideBean bean,boolean success){
            this.success=success;
            this.bean=bean;
        }
    }
    /**
     * This class and the two after it have no fields, so only their type tells a receiver what
     * happened.
     */
    public static class HotEventsEvent{

    }
    public static class HotSpotsEvent{

    }
    public static class HotPoisEvent{

    }
    /**
     * Carries two results at once, a ServiceInfo list and a car map, under a single success flag.
     */
    public static class ServiceInfoEvent{
        public boolean success;
        public List<ServiceInfo> serviceInfos;
        public HashMap<String,String> cars;
        public ServiceInfoEvent(List<ServiceInfo>serviceInfos,HashMap<String,String> cars,boolean success){
            this.success=success;
            this.serviceInfos=serviceInfos;
            this.cars=cars;
        }
    }

    /**
     * Holds platforms as one string; compare with DriverFilterChooseEvet, which uses a list.
     */
    public static class PlatformShareEvet{
        public boolean success;
        public String platforms;
        public PlatformShareEvet(String platforms,boolean success){
            this.success=success;
            this.platforms=platforms;
        }
    }
    /**
     * Carries the chosen platform list and the filterOrShare flag. There is no success flag,
     * because this reports a choice rather than a result.
     */
    public static class DriverFilterChooseEvet{
        public ArrayList<String>platforms;
        public boolean filterOrShare;
        public DriverFilterChooseEvet(ArrayList<String>platforms,boolean filterOrShare){
            this.platforms=platforms;
            this.filterOrShare=filterOrShare;
        }
    }
    public static class LayerChooseEvet{
        public boolean isDriverMode;
        public LayerChooseEvet(boolean isDriverMode){
            this.isDriverMode=isDriverMode;
        }
    }
    /**
     * Wraps a PaxHeatmap list with a success flag; the list comes first in the constructor.
     */
    public static class PaxHeatMapEvet{
        public boolean success;
        public List<PaxHeatmap> paxHeatmaps;
        public PaxHeatMapEvet(List<PaxHeatmap> paxHeatmaps,boolean success){
            this.paxHeatmaps=paxHeatmaps;
            this.success=success;
        }
    }
    /**
     * Its constructor takes success before drivers, the reverse of most events in this class.
     */
    public static class HeatMapDriverEvet{
        public boolean success;
        public List<Driver>drivers;
        public HeatMapDriverEvet(boolean success,List<Driver> drivers){
            this.drivers = drivers;
            this.success = success;
        }
    }
    /**
     * Bundles a driver list and a heatmap list under one success flag, which is passed first.
     */
    public static class HeatMapEvet{
        public boolean success;
        public List<Driver> drivers;
        public List<Heatmap>heatmap;
        public HeatMapEvet(boolean success,List<Driver> drivers,List<Heatmap>heatmap){
            this.drivers=drivers;
            this.heatmap=heatmap;
            this.success=success;
        }
    }
}
