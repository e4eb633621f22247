/*
 * Draws pollution on a Pl3xMap web map as one overlay layer, hidden by default and shared by every
 * loaded world. enablePlex must run first to build and register the layer; until then
 * updateSuperChunks returns without doing anything. Each update wipes the layer and adds one
 * filled rectangle per SuperChunk. Each rectangle has a tooltip, a colour from getPollutionColor
 * and an HTML popup of that chunk's pollution figures.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.triggersUtility.Events.TUEvents;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import net.pl3x.map.core.Pl3xMap;
import net.pl3x.map.core.markers.layer.SimpleLayer;
import net.pl3x.map.core.markers.marker.Rectangle;
import net.pl3x.map.core.markers.option.Fill;
import net.pl3x.map.core.markers.option.Options;
import net.pl3x.map.core.markers.option.Popup;
import net.pl3x.map.core.markers.option.Stroke;
import net.pl3x.map.core.markers.option.Tooltip;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class PlexMapSupport {

    /**
     * Stays null until enablePlex runs; the same layer object is registered with each world.
     */
    public static SimpleLayer layer = null;

    public static void enablePlex() {
        layer = new SimpleLayer("Minetorio", () -> "Pollution");
        layer.setDefaultHidden(true);

        final Pl3xMap api = Pl3xMap.api();
        for (World w : Bukkit.getWorlds()) {
            net.pl3x.map.core.world.World world = api.getWorldRegistry().get(w.getName());
            world.getLayerRegistry().register(layer);
        }


        layer.setLiveUpdate(true); // enables live updating this layer
        layer.setPriority(100); // layer priority, higher = more to the top

    }

    public static void updateSuperChunks() {
        if(layer == null) return;
        clear();
        for(SuperChunk sc : SuperChunk.getAllSuperChunks()) {
            // A SuperChunk spans 3 by 3 chunks, 48 blocks a side; for example, sc.x = 2 starts at
            // chunk 6, so minX = 96 and maxX = 144.
            int startChunkX = sc.x * 3;
            int startChunkZ = sc.z * 3;
            int minX = (startChunkX) * 16;
            int minZ = (startChunkZ) * 16;
            int maxX = minX + (16*3);
            int maxZ = minZ + (16*3);

            // The server time in the id gives each refresh's markers new ids whenever the time has
            // moved on.
            String markerId = "sc_" + sc.x + "_" + sc.z + "_" + TUEvents.serverTimeSeconds;
            Rectangle rect = new Rectangle(markerId, minX, minZ, maxX, maxZ);
            var opt = new Options();
            opt.setTooltip(new Tooltip("Pollution: " + sc.getPollution()));
            opt.setStroke(new Stroke(10, 10));
            opt.setFill(new Fill(getPollutionColor(sc.getPollution())));
            Popup pop = new Popup();
            String html = "<b>SuperChunk:</b> " + sc.x + "x / " + sc.z + "z<br>" +
                    "<b>---------------------</b> <br>" +
                    "<b>Pollution:</b> " + sc.getPollution() + "<br>" +
                    "<b>Ecological Damage:</b> "+ sc.getEcoDamagePCT() +"%<br>" +
                    "<b>---------------------</b> <br>" +
                    "<b>Dissapation:</b> " + sc.getDissapation() + "<br>"+
                    "<b>Foliage Dissapation:</b> "+ sc.getFoliageDissapation() +" ("+sc.getFoliageBonus() +")<br>"+
                    "<b>---------------------</b> <br>" +
                    "<b>Total Dissapation:</b> " + (sc.getDissapation() + sc.getFoliageDissapation());
            pop.setContent(html);
            opt.setPopup(pop);
            rect.setOptions(opt);
            layer.addMarker(rect);
        }
    }

    /**
     * Needs layer to be set, as it dereferences it without a null check.
     */
    public static void clear() {
        layer.clearMarkers();
    }

    /**
     * Later thresholds override earlier ones, so 750 ends on the >= 500 colour; zero keeps the
     * base colour, and any negative value counts as under 100.
     */
    public static int getPollutionColor(int pollution) {
        if(pollution == 0) return 1677752320;

        int color = 1677752320;

        if(pollution < 100) color = 1679752963;
        if(pollution >= 100) color = 1694498563;
        if(pollution >= 500) color = 1691644928;
        if(pollution >= 1000) color = 1694237443;

        return color;
    }

}
