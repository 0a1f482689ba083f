/*
 * Turns a list of scenario and data-file pairs into text summaries, Swing table models and
 * JFreeChart panels describing simulated sound exposures per species. The constructor builds one
 * CummStats accumulator for each distinct species code across all scenarios, held in code order.
 * accumulate() clears and refills those accumulators from each scene's data file. The chart and
 * table methods then read the accumulated mean bins and per-iteration percentiles, so their mean
 * bins are all zero until accumulate() has run. The descriptive text comes mostly from the first
 * scenario in the list, while data-file results are gathered from every scene whose data file is
 * not empty.
 */
package msmt.postprocessor;

import com.bbn.openmap.geo.Geo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import msmt.model.Limits;
import msmt.model.Mode;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.SimArea;
import msmt.model.Source;
import msmt.model.Species;
import msmt.model.SpeciesTable;
import msmt.model.trackgen.TrackDefinition;
import msmt.utils.Duration;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Report 
{
    /**
     * Each entry supplies a scenario, its scenarioPath and a dataFile. The constructor stores the
     * caller's list reference as given, so later changes the caller makes to the list show up in
     * every report.
     */
    private List<SceneEntry> sceneList;
    /**
     * A TreeMap keyed by species code, so every loop over values() visits species in ascending
     * code order. The chart builders depend on this: their label loop and their data loop walk
     * values() separately, and row s of the data must match series[s].
     */
    private Map<Integer, CummStats> cummMap = new TreeMap<Integer, CummStats>();

    private static final Logger logger = LogManager.getLogger(Report.class);

    /**
     * A null list is rejected, but an empty list is accepted and gives an empty species map. The
     * first scenario that lists a species code fixes that species' in-box and out-box population
     * factors and its density. Later scenarios that repeat the code do not change them.
     */
    public Report(List<SceneEntry> aSceneList) throws IllegalArgumentException
    {
        if(aSceneList == null)
        {
            throw new IllegalArgumentException("Report initialization: scene list is null");
        }
        sceneList = aSceneList;
        logger.info("post-processor: Reporter initialized, Scenario count " + Integer.toString(aSceneList.size()));

        for(SceneEntry se : sceneList)
        {
            for(Species s : se.scenario.getAnimalsRaw())
            {
                if(!cummMap.containsKey(s.getSpeciesCode()))
                {
                    CummStats c = new CummStats(s.getSpeciesCode(), s.getIBPF(), s.getOBPF());
                    c.setDensity(se.scenario.getDensity(s));
                    cummMap.put(s.getSpeciesCode(), c);
                    // CummStats names itself INVALID when the species table has no entry for the
                    // code. This logs which scenario file carried the unknown code.
                    if(c.toString().equalsIgnoreCase("INVALID"))
                    {
                        logger.warn("invalid species code found in scenario file "  + se.scenarioPath.getAbsolutePath());
                    }
                }
            } // for species list
        }// for scenario list

        logger.info(String.format("post-processor: species count %d", cummMap.size()));
    }

    /**
     * Only the first scene's scenario is consulted. An empty event name is replaced by a
     * placeholder message instead of being returned blank.
     */
    public String getEventName()
    {
        if(sceneList.isEmpty())
        {
            return "No Scenarios Defined";
        }
        SceneEntry e = sceneList.get(0);
        if(e.scenario.getEventName().isEmpty())
        {
            return "No event name in scenario";
        }
        return e.scenario.getEventName();
    }

    /**
     * Like getEventName, this reads only the first scenario and substitutes a message when the
     * name is empty.
     */
    public String getOpAreaName()
    {
        if(sceneList.isEmpty())
        {
            return "No Scenarios Defined";
        }
        SceneEntry e = sceneList.get(0);
        if(e.scenario.getOpAreaNameFromXML().isEmpty())
        {
            return "No op area name in scenario";
        }
        return e.scenario.getOpAreaNameFromXML();
    }

    /**
     * The elements are CummStats objects in ascending species-code order. Each one's toString is
     * the species common name, which is the string the name-based chart methods compare against.
     */
    public Object[] getSpeciesList()
    {
        return cummMap.values().toArray();
    }

    /**
     * Typed copy of the same values, in the same code order, for internal use where CummStats
     * members are read directly.
     */
    private CummStats[] getSpeciesListType()
    {
        return cummMap.values().toArray(new CummStats[0]);
    }

    /**
     * Builds a fixed-width text report. Event metadata, the mode table, the track areas and the
     * species tables all come from the first scenario. The bounds check is the only section that
     * also walks every scene's data file.
     */
    public String buildScenarioSummary()
    {
        StringBuilder area = new StringBuilder(2000);

        if(sceneList.isEmpty())
        {
            area.append("No Scenarios Defined!\n");
            return area.toString();
        }
        SceneEntry e = sceneList.get(0);

        // A missing event name adds a warning banner, but the report still continues with an empty
        // name field.
        if(e.scenario.getEventName().isEmpty())
        {
            area.append("!!!!No event name in scenario\n\n\n");
        }

        area.append(getLabel("Event Name:", 20));
        area.append(e.scenario.getEventName());
        area.append("\n");

        area.append(getLabel("NEMO Version:", 20));
        area.append(e.scenario.getBuilderInfoFromXML());
        area.append("\n");

        area.append(getLabel("PSM File Version:", 20));
        area.append(e.scenario.getPSMInfoFromXML());
        area.append("\n");

        area.append(getLabel("Description:", 20));
        area.append(e.scenario.getDescription().replace("\n"," "));
        area.append("\n");

        area.append(getLabel("Op Area:", 20));
        area.append(e.scenario.getOpAreaNameFromXML());
        area.append("\n");

        area.append(getLabel("Event Creator:", 20));
        area.append(e.scenario.getAnalystName());
        area.append("\n");

        area.append(getLabel("Creation Date:", 20));
        // The %1$ index reuses the single time argument twice: month/day/year from %tD, then a
        // dash, then 24-hour time from %tT.
        area.append(String.format("%1$tD-%1$tT",e.scenario.getCreationTime()));
        area.append("\n");

        area.append(getLabel("Event Start:", 20));
        area.append(String.format("%1$tD-%1$tT",e.scenario.getStartTime()));
        area.append("\n");

        area.append(getLabel("Duration:", 20));
        area.append(e.scenario.getDuration().toString());
        area.append("\n");

        area.append(getLabel("Time Frame:", 20));
        area.append(e.scenario.getTimeFrame());
        area.append("\n\n");

        area.append(getLabel("Platform Count:", 20));
        area.append(Integer.toString(e.scenario.getPlatformList().size()));
        area.append("\n");

        // modes grouped by PSM name, with their count and summed duration
        Map<String, ModeTally> bins = new TreeMap<String, ModeTally>();

        // Modes are grouped by their PSM name across all platforms and sources. Repeated names
        // merge into one row, and the TreeMap prints the rows sorted by that name.
        for(Platform p: e.scenario.getPlatformList())
        {
            for(Source s : p.getSourcesRaw())
            {
                for(Mode m : s.getModesRaw())
                {
                    if(bins.containsKey(m.getPSMName()))
                    {
                        ModeTally entry = bins.get(m.getPSMName());
                        // A later mode with an existing name adds its duration to the tally's
                        // running total and raises the count. The first mode's Duration becomes
                        // the starting total.
                        entry.duration.add(m.getDuration());
                        entry.count++;
                    }else
                    {
                        ModeTally entry = new ModeTally();
                        entry.duration = m.getDuration();
                        entry.count = 1;
                        bins.put(m.getPSMName(), entry);
                    }
                }//for modes
            }// for sources
        }// for platforms

        area.append("\n");
        area.append(getLabel("Platform", 18));
        area.append(getLabel("Source", 18));
        area.append(getLabel("Mode", 18));
        area.append(getLabel("Count", 8));
        area.append(getLabel("Duration", 12));
        area.append(getLabel("Total", 16));
        area.append("\n");

        for(Map.Entry<String, ModeTally> bin : bins.entrySet())
        {
            // The pipe is escaped because split takes a regular expression. Each piece fills one
            // 18-wide column, so a name of three pieces lines up under Platform, Source and Mode.
            // Any other number of pieces shifts the Count and Duration columns.
            String[] labels = bin.getKey().split("\\|");
            for(String label : labels)
            {
                area.append(getLabel(label, 18));
            }
            int count = bin.getValue().count;
            long mils = bin.getValue().duration.getDuration();
            // The average duration per mode is the total in milliseconds divided by count, using
            // integer division. Count is at least 1 because a tally is created only when a mode is
            // seen. For example, three modes totalling 10000 ms average 3333 ms.
            Duration d = new Duration(mils/count);
            area.append(getLabel(count, 8));
            area.append(getLabel(d.toString(), 12));
            // The summed total is the last column, so it is appended without padding.
            area.append(bin.getValue().duration.toString());
            area.append("\n");
        }

        area.append("\n");
        // Now we report the Op area stuff

        if(e.scenario.initOperationalArea())
        {
            // This section is printed only when initOperationalArea() reports success. Otherwise
            // the report goes straight on to the species counts.
            area.append(getLabel("Unique Track Areas", 20));
            area.append("\n\n");
            // Holds one entry per distinct limit file name used by any platform's track. A HashMap
            // gives no defined listing order for these rows.
            Map<String, Limits> limits = new HashMap<String, Limits>();
            SimArea simArea = e.scenario.getOperationalArea();
            for(Platform p : e.scenario.getPlatformList())
            {
                TrackDefinition def = p.getTrackDef();
                if(!limits.containsKey(def.getLimitFileName()))
                {
                    String name = def.getLimitFileName();
                    Limits limit = simArea.getLimitByName(name);
                    limits.put(name, limit);
                }
            }
            for(Map.Entry<String, Limits> entry : limits.entrySet())
            {
                area.append(getLabel(entry.getKey(), 40));
                Limits lm = entry.getValue();
                // The scenario's maximum mode radius is divided by 1000 to give the kilometre
                // margin. The bounding-box limit is that limit grown by this margin, and both
                // areas are printed side by side.
                double km = e.scenario.getMaxModeRadius()/1000.0;
                Limits bigger = lm.createBoundingBoxLimit(km);
                // %2.0f rounds each figure to a whole number. The width of 2 is only a minimum, so
                // larger areas print in full.
                area.append(getLabel(String.format("%2.0f Km^2, Bounding %2.0f Km, %2.0f Km^2",lm.getAreaKm2(), km, bigger.getAreaKm2()), 50));
                area.append("\n");
            }
            // now the bounds check
            area.append("\n");
            area.append("Bounds Check\n");
            // Every scene's data file is checked, but always against the first scenario's platform
            // list and track limits. The final positions come from each data file's own platform
            // map.
            for(SceneEntry se : sceneList)
            {
                Map<String, Geo> locMap = se.dataFile.getPlatformMap();
                area.append("-Data File ");
                area.append(se.dataFile.getNameOnly());
                // An empty platform map means the file was not scanned for positions, so no
                // platform lines follow it.
                if(locMap.isEmpty())
                {
                    area.append(" Not Scanned\n");
                    continue;
                }
                area.append(" Scanned - Outside bounds check only\n");
                for(Platform p : e.scenario.getPlatformList())
                {
                    String pid = p.getPSMid();
                    Geo loc = locMap.get(pid);
                    // A platform with no recorded final position in this file is skipped without
                    // any output.
                    if(loc == null)
                    {
                        continue;
                    }
                    // Only positions falling outside the platform's track limits produce a line.
                    // Platforms inside their limits print nothing, so an empty list under a
                    // scanned file means all found positions were inside.
                    if(!p.getTrackLimits(simArea).contains(loc.getLatitude(), loc.getLongitude()))
                    {
                        String result = String.format("Outside, Final Posit %3.2f %3.2f", loc.getLatitude(), loc.getLongitude());
                        area.append("--Platform ");
                        area.append(pid);
                        area.append(" is ");
                        area.append(result);
                        area.append("\n");
                    }
                }
            }
        }
        area.append("\n");

        area.append(getLabel("Species Count:", 20));
        area.append(Integer.toString(e.scenario.getAnimalsRaw().size()));
        area.append("\n\n");

        area.append(getLabel("Species (Scenario File)", 30));
        area.append(getLabel("Population",12));
        area.append(getLabel("Total",12));
        area.append(getLabel("IB Pop",12));
        area.append(getLabel("IB Total",12));
        area.append(getLabel("OB Pop",12));
        area.append(getLabel("OB Total",12));
        area.append("\n");
        // Collects each distinct species code from the first scenario. A repeated code prints its
        // row again, followed by a warning line directly under it.
        Set<Integer> ids = new HashSet<Integer>();

        for(Species s : e.scenario.getAnimalsRaw())
        {
            area.append(getNameLabel(s.getSpeciesCode(),30, s.isMerged()));
            area.append(getLabel(s.getPopulation(), 12));
            area.append(getLabel(s.getTotalAnimats(), 12));            
            area.append(getLabel(s.getTrackAreaPopulation(), 12));
            area.append(getLabel(s.getTrackAreaTotal(), 12));
            area.append(getLabel(s.getSimAreaPopulation(), 12));
            area.append(getLabel(s.getSimAreaTotal(), 12));
            area.append("\n");

            if(ids.contains(s.getSpeciesCode()))
            {
                area.append("- Warning - duplicate species code\n");
            }
            else
            {
                ids.add(s.getSpeciesCode());
            }
        }
        area.append("\n");
        area.append(getLabel("Species (Species File)", 30));
        area.append(getLabel("ESA Status",12));
        area.append(getLabel("TTS",12));
        area.append(getLabel("PTS",12));
        area.append("\n");

        // The second table walks the HashSet, so its row order is not tied to the scenario order.
        // A code absent from the species table prints a lookup-failure line instead of a row.
        for(Integer id : ids)
        {
            SpeciesTable.SpeciesEntry entry = SpeciesTable.lookUpEntry(id);
            if(entry != null)
            {
                area.append(getLabel(entry.getCommonName(), 30));
                area.append(getLabel(entry.getESAStatus(),12));
                area.append(getLabel(Double.toString(entry.getTTSThreshold()),12));
                area.append(getLabel(Double.toString(entry.getPTSThreshold()),12));
                area.append("\n");
            }
            else
            {
                area.append("Species table lookup failed for key ");
                area.append(id.toString());
                area.append("\n");
            }
        }
        return area.toString();
    }

    /**
     * For each species of the first scenario, prints one row per scene whose data file is not
     * empty. Scenes without data are omitted, not shown as blank rows.
     */
    public String buildMultiSpeciesSummary()
    {
        StringBuilder area = new StringBuilder(2000);

        if(sceneList.isEmpty())
        {
            area.append("No Scenarios");
            return area.toString();
        }
        SceneEntry e = sceneList.get(0);
        Scenario scenario = e.scenario;

        for(Species s : scenario.getAnimalsRaw())
        {
            int code = s.getSpeciesCode();

            area.append(getNameLabel(code,30, s.isMerged()));
            area.append("\n");
            area.append(getLabel("Track Iteration",40));
            area.append(getLabel("Animats",12));
            area.append(getLabel("Hits",12));
            area.append(getLabel("Ave Ani",12));
            area.append(getLabel("Ave Hit",12));
            area.append("\n");


            for(SceneEntry se: sceneList)
            {
                if(!se.dataFile.isEmpty())
                {
                    area.append(getLabel(se.dataFile.getNameOnly(),40));

                    // Looks up the species by code in that file's species map. If the species does
                    // not appear in this file, the row reads None Found.
                    SpeciesStatBall b = se.dataFile.getSpeciesMap().get(code);
                    if(b != null)
                    {
                        area.append(getLabel(b.getAnimatHitCount(), 12));
                        area.append(getLabel(b.getTotalSpeciesHits(), 12));
                        // These quotients must be integral to match the getLabel(int) overload, so
                        // they truncate: for example, 7 hits with a population factor of 2 prints
                        // 3. A factor of zero would throw ArithmeticException.
                        area.append(getLabel(b.getAnimatHitCount()/b.getPopulationFactor(), 12));
                        area.append(getLabel(b.getTotalSpeciesHits()/b.getPopulationFactor(), 12));
                    }else
                    {
                        area.append("None Found");
                    }
                    area.append("\n");
                }//if dataFile present
            }//for scenes
            area.append("\n\n");
        }//for species

        area.append("End Of Species List");
        return area.toString();
    }

    /**
     * Charts only the in-box mean SPL bins, one 3D bar series per species. The summed in-box plus
     * out-box version is getMonteSPLChart.
     */
    public JPanel speciesSPLExposures()
    {
        int spec_count = cummMap.keySet().size();
        int bin_count = CummStats.BINS;

        String series[] = new String[spec_count];
        String[] cats = new String[bin_count];
        int i = 0;
        // create labels
        for(CummStats s : cummMap.values())
        {
            series[i] = s.toString();
            i++;
        }
        // Category labels run from 120 to 239, one per 1 dB bin. This matches CummStats, where bin
        // i holds level 120 + i.
        int baseBin = 120;
        for(i = 0; i < bin_count; i++)
        {
            cats[i] = Integer.toString(baseBin);
            baseBin++;
        }

        // DefaultIntervalCategoryDataset needs a start and an end for every series and category.
        // With starts fixed at zero, each bar runs from zero to the mean count.
        Double[][] starts = new Double[spec_count][bin_count];
        Double[][] ends = new Double[spec_count][bin_count];
        
        int s = 0;
        for(CummStats c : cummMap.values())
        {
            // The data rows line up with the series labels because this loop walks
            // cummMap.values() in the same order as the label loop.
            double bins[] = c.getMeanIBSPLbins();
            for(i = 0; i < bin_count; i++)
            {
                starts[s][i] = 0.0;
                ends[s][i] = bins[i];               
            }   
            s++;
        }

        DefaultIntervalCategoryDataset dataset = new DefaultIntervalCategoryDataset(series, cats, starts, ends);
        JFreeChart chart = ChartFactory.createBarChart3D("Species Total SPL Exposures", "1 dB Increments", "Exposure Count", dataset, PlotOrientation.VERTICAL, true, true, true);

        NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();    
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        return new ChartPanel(chart);
    }

    /**
     * Plots, for one species found by common name, each accumulated iteration's non-TTS sample
     * (in-box plus out-box), the running mean of those samples, and a flat line at the overall
     * mean. The running mean shows how quickly the result settles.
     */
    public JPanel getSpeciesConvergence(String commonName)
    {
        CummStats stats = null;

        // The match ignores case and takes the first hit in species-code order. An unknown name
        // returns an empty panel instead of a chart.
        for(CummStats c : cummMap.values())
        {
            if(commonName.equalsIgnoreCase(c.toString()))
            {
                stats = c;
                break;
            }
        }
        if(stats == null)
        {
            return new JPanel();
        }

        // The flat reference line is computed from the mean bins over all iterations. It is not an
        // average of the plotted samples.
        double mean = stats.getNIB() + stats.getNOB();
        DescriptiveStatistics nibs = stats.getIRNIB();
        DescriptiveStatistics nobs = stats.getIRNOB();
        // Taking the minimum keeps getElement inside both sample sets. After accumulate() the two
        // sets have equal counts, because each species entry in a data file adds one value to
        // each.
        long iters = Math.min(nibs.getN(), nobs.getN());

        XYSeries series1 = new XYSeries("Samples");
        XYSeries series2 = new XYSeries("Iteration Mean");
        XYSeries series3 = new XYSeries("Total Mean");

        double sum = 0.0, ave = 0.0;

        for(int i = 0; i< iters; i++)
        {
            // The variable ave holds a running sum, and dividing it by i + 1 gives the running
            // mean. For example, samples of 4, 6 and 8 plot means of 4, 5 and 6.
            sum = nibs.getElement(i) + nobs.getElement(i);
            ave += sum;
            series1.add(i + 1, sum);
            series2.add(i + 1, ave/(i+1));
            series3.add(i + 1, mean);
            // Logs one line per plotted iteration, showing its index, the sample, the running sum
            // and the overall mean.
            logger.info(String.format("%d %f %f %f", i + 1, sum, ave, mean));
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series1);
        dataset.addSeries(series2);
        dataset.addSeries(series3);

        JFreeChart chart = ChartFactory.createXYLineChart("Track Convergence - " + commonName,
		"Track Interval", "Bin Counts", dataset,
		PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = chart.getXYPlot();

        ValueAxis domainAxis = plot.getDomainAxis();
        domainAxis.setAutoRange(true);

        return new ChartPanel(chart);       
    }

    /**
     * Builds one row per species in code order. The values are sums of in-box and out-box figures,
     * computed from the accumulated mean bins.
     */
    public DefaultTableModel SERTable()
    {
        DefaultTableModel model = new DefaultTableModel();

        model.addColumn("Species");
        model.addColumn("ESA Status");
        model.addColumn("Non-TTS");
        model.addColumn("TTS");
        model.addColumn("PTS");
        model.addColumn("Level A");
        model.addColumn("Level B");
        model.addColumn("Density Km^2");

        // A single array is reused for every row. This works because DefaultTableModel.addRow
        // copies the array's elements into a new row vector.
        String[] row = new String[model.getColumnCount()];
        for(CummStats s: cummMap.values())
        {
            int r = 0;
            row[r++] = s.toString();
            row[r++] = s.getESAStatus();
            row[r++] = String.format("%5.1f",(s.getNIB() + s.getNOB()));
            row[r++] = String.format("%5.1f",(s.getTIB() + s.getTOB()));
            row[r++] = String.format("%5.1f",(s.getPIB() + s.getPOB()));
            // The Level A column repeats the PTS in-box plus out-box sum.
            row[r++] = String.format("%5.1f",(s.getPIB() + s.getPOB()));
            // Level B is the non-TTS sum plus the TTS sum.
            row[r++] = String.format("%5.1f",(s.getNIB() + s.getNOB() + s.getTIB() + s.getTOB()));
            row[r++] = String.format("%5.3f",s.getDensity());
            model.addRow(row);
        }
        return model;
    }

    /**
     * Charts, for every species, the in-box mean SPL bin plus the out-box mean SPL bin at each 1
     * dB level. The result is a grouped bar chart with one series per species.
     */
    public JPanel getMonteSPLChart()
    {
        int spec_count = cummMap.keySet().size();
        int bin_count = CummStats.BINS;

        String series[] = new String[spec_count];
        String[] cats = new String[bin_count];
        int i = 0;
        // create labels
        for(CummStats s : cummMap.values())
        {
            series[i] = s.toString();
            i++;
        }
        int baseBin = 120;
        for(i = 0; i < bin_count; i++)
        {
            cats[i] = Integer.toString(baseBin);
            baseBin++;
        }

        Double[][] starts = new Double[spec_count][bin_count];
        Double[][] ends = new Double[spec_count][bin_count];

        int s = 0;
        for(CummStats c : cummMap.values())
        {
            double ibbins[] = c.getMeanIBSPLbins();
            double obbins[] = c.getMeanOBSPLbins();
            for(i = 0; i < bin_count; i++)
            {
                starts[s][i] = 0.0;
                // For example, an in-box mean of 1.5 and an out-box mean of 0.5 at the same bin
                // give a bar of height 2.0.
                ends[s][i] = ibbins[i] + obbins[i];
            }
            s++;
        }

        DefaultIntervalCategoryDataset dataset = new DefaultIntervalCategoryDataset(series, cats, starts, ends);
        JFreeChart chart = ChartFactory.createBarChart("Mean IB+OB SPL", "1 dB Increments, 120-240", "Exposure Count", dataset, PlotOrientation.VERTICAL, true, true, true);

        // Turns off shadows and bar outlines and removes the gap between bars in a group, so the
        // 120 categories pack densely.
        BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
        renderer.setShadowVisible(false);
        renderer.setItemMargin(0);
        renderer.setDrawBarOutline(false);
        
        NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
        // The 120 category labels are hidden. The axis title states the 120-240 range instead.
        domainAxis.setTickLabelsVisible(false);

        return new ChartPanel(chart);
    }

    /**
     * Same layout as getMonteSPLChart, but built from the mean SEL bins, which feed the TTS and
     * PTS counts, instead of the SPL bins.
     */
    public JPanel getMonteSELChart()
    {
        int spec_count = cummMap.keySet().size();
        int bin_count = CummStats.BINS;

        String series[] = new String[spec_count];
        String[] cats = new String[bin_count];
        int i = 0;
        // create labels
        for(CummStats s : cummMap.values())
        {
            series[i] = s.toString();
            i++;
        }
        int baseBin = 120;
        for(i = 0; i < bin_count; i++)
        {
            cats[i] = Integer.toString(baseBin);
            baseBin++;
        }

        Double[][] starts = new Double[spec_count][bin_count];
        Double[][] ends = new Double[spec_count][bin_count];

        int s = 0;
        for(CummStats c : cummMap.values())
        {
            double ibbins[] = c.getMeanIBSELbins();
            double obbins[] = c.getMeanOBSELbins();
            for(i = 0; i < bin_count; i++)
            {
                starts[s][i] = 0.0;
                ends[s][i] = ibbins[i] + obbins[i];
            }
            s++;
        }

        DefaultIntervalCategoryDataset dataset = new DefaultIntervalCategoryDataset(series, cats, starts, ends);
        JFreeChart chart = ChartFactory.createBarChart("Mean IB+OB SEL", "1 dB Increments, 120-240", "Exposure Count", dataset, PlotOrientation.VERTICAL, true, true, true);

        BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
        renderer.setShadowVisible(false);
        renderer.setItemMargin(0);
        renderer.setDrawBarOutline(false);

        NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
        domainAxis.setTickLabelsVisible(false);

        return new ChartPanel(chart);
    }

    /**
     * Same layout again, but each bar is the dose-weighted mean SPL count: the mean count
     * multiplied by the species dose curve at that bin's level.
     */
    public JPanel getMonteDoseChart()
    {
        int spec_count = cummMap.keySet().size();
        int bin_count = CummStats.BINS;

        String series[] = new String[spec_count];
        String[] cats = new String[bin_count];
        int i = 0;
        // create labels
        for(CummStats s : cummMap.values())
        {
            series[i] = s.toString();
            i++;
        }
        int baseBin = 120;
        for(i = 0; i < bin_count; i++)
        {
            cats[i] = Integer.toString(baseBin);
            baseBin++;
        }

        Double[][] starts = new Double[spec_count][bin_count];
        Double[][] ends = new Double[spec_count][bin_count];

        int s = 0;
        for(CummStats c : cummMap.values())
        {
            double ibbins[] = c.getMeanIBDosebins();
            double obbins[] = c.getMeanOBDosebins();
            for(i = 0; i < bin_count; i++)
            {
                starts[s][i] = 0.0;
                ends[s][i] = ibbins[i] + obbins[i];
            }
            s++;
        }

        DefaultIntervalCategoryDataset dataset = new DefaultIntervalCategoryDataset(series, cats, starts, ends);
        JFreeChart chart = ChartFactory.createBarChart("Mean IB+OB Behavioral", "1 dB Increments, 120-240", "Exposure Count", dataset, PlotOrientation.VERTICAL, true, true, false);

        BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
        renderer.setShadowVisible(false);
        renderer.setItemMargin(0);
        renderer.setDrawBarOutline(false);

        NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
        domainAxis.setTickLabelsVisible(false);

        return new ChartPanel(chart);
    }

    /**
     * For one species found by common name, stacks its in-box and out-box dose-weighted bins.
     * Returns an empty panel when no species has that name.
     */
    public JPanel getMonteDoseChart(String commonName)
    {
        int bin_count = CummStats.BINS;
        CummStats stats = null;

        for(CummStats c : cummMap.values())
        {
            if(commonName.equalsIgnoreCase(c.toString()))
            {
                stats = c;
                break;
            }
        }

        if(stats == null)
        {
            return new JPanel();
        }

        // Two fixed series are stacked, so each bar's total height equals the in-box plus out-box
        // value for that bin.
        String[] series = {"in-box", "out-box"};
        String[] cats = new String[bin_count];
        int baseBin = 120;
        for(int i = 0; i < bin_count; i++)
        {
            cats[i] = Integer.toString(baseBin);
            baseBin++;
        }

        Double[][] starts = new Double[series.length][bin_count];
        Double[][] ends = new Double[series.length][bin_count];

        double ibbins[] = stats.getMeanIBDosebins();
        double obbins[] = stats.getMeanOBDosebins();
        for(int i = 0; i < bin_count; i++)
        {
            starts[0][i] = 0.0;
            ends[0][i] = ibbins[i];

            starts[1][i] = 0.0;
            ends[1][i] = obbins[i];
        }

        DefaultIntervalCategoryDataset dataset = new DefaultIntervalCategoryDataset(series, cats, starts, ends);
        // A stacked bar chart is used here, unlike the grouped charts for all species, so the two
        // series add up vertically.
        JFreeChart chart = ChartFactory.createStackedBarChart("Mean IB+OB Behavioral " + commonName , "1 dB Increments, 120-240","Exposure Count", dataset, PlotOrientation.VERTICAL, true, true, false);
        BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
        renderer.setShadowVisible(false);
        renderer.setItemMargin(0);
        renderer.setDrawBarOutline(false);

        NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
        domainAxis.setTickLabelsVisible(false);

        return new ChartPanel(chart);
    }

    /**
     * Stacked in-box and out-box mean SPL bins for one species, looked up by case-insensitive
     * common name, with an empty panel when it is not found.
     */
    public JPanel getMonteSPLChart(String commonName)
    {
        int bin_count = CummStats.BINS;
        CummStats stats = null;

        for(CummStats c : cummMap.values())
        {
            if(commonName.equalsIgnoreCase(c.toString()))
            {
                stats = c;
                break;
            }
        }

        if(stats == null)
        {
            return new JPanel();
        }

        String[] series = {"in-box", "out-box"};
        String[] cats = new String[bin_count];
        int baseBin = 120;
        for(int i = 0; i < bin_count; i++)
        {
            cats[i] = Integer.toString(baseBin);
            baseBin++;
        }

        Double[][] starts = new Double[series.length][bin_count];
        Double[][] ends = new Double[series.length][bin_count];

        double ibbins[] = stats.getMeanIBSPLbins();
        double obbins[] = stats.getMeanOBSPLbins();
        for(int i = 0; i < bin_count; i++)
        {
            starts[0][i] = 0.0;
            ends[0][i] = ibbins[i];

            starts[1][i] = 0.0;
            ends[1][i] = obbins[i];
        }

        DefaultIntervalCategoryDataset dataset = new DefaultIntervalCategoryDataset(series, cats, starts, ends);
        JFreeChart chart = ChartFactory.createStackedBarChart("Mean IB+OB SPL " + commonName, "1 dB Increments, 120-240", "Exposure Count", dataset, PlotOrientation.VERTICAL, true, true, false);
        BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
        renderer.setShadowVisible(false);
        renderer.setItemMargin(0);
        renderer.setDrawBarOutline(false);

        NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
        domainAxis.setTickLabelsVisible(false);

        return new ChartPanel(chart);
    }

    /**
     * Stacked in-box and out-box mean SEL bins for one species, found and laid out the same way as
     * the SPL version.
     */
    public JPanel getMonteSELChart(String commonName)
    {
        int bin_count = CummStats.BINS;
        CummStats stats = null;

        for(CummStats c : cummMap.values())
        {
            if(commonName.equalsIgnoreCase(c.toString()))
            {
                stats = c;
                break;
            }
        }

        if(stats == null)
        {
            return new JPanel();
        }

        String[] series = {"in-box", "out-box"};
        String[] cats = new String[bin_count];
        int baseBin = 120;
        for(int i = 0; i < bin_count; i++)
        {
            cats[i] = Integer.toString(baseBin);
            baseBin++;
        }

        Double[][] starts = new Double[series.length][bin_count];
        Double[][] ends = new Double[series.length][bin_count];

        double ibbins[] = stats.getMeanIBSELbins();
        double obbins[] = stats.getMeanOBSELbins();
        for(int i = 0; i < bin_count; i++)
        {
            starts[0][i] = 0.0;
            ends[0][i] = ibbins[i];

            starts[1][i] = 0.0;
            ends[1][i] = obbins[i];
        }

        DefaultIntervalCategoryDataset dataset = new DefaultIntervalCategoryDataset(series, cats, starts, ends);
        JFreeChart chart = ChartFactory.createStackedBarChart("Mean IB+OB SEL "+ commonName, "1 dB Increments, 120-240", "Exposure Count", dataset, PlotOrientation.VERTICAL, true, true, false);
        BarRenderer renderer = (BarRenderer) chart.getCategoryPlot().getRenderer();
        renderer.setShadowVisible(false);
        renderer.setItemMargin(0);
        renderer.setDrawBarOutline(false);

        NumberAxis rangeAxis = (NumberAxis) chart.getCategoryPlot().getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
        domainAxis.setTickLabelsVisible(false);

        return new ChartPanel(chart);
    }

    /**
     * Builds one row per species. For each of six measures the row holds the mean-bin value, then
     * the spread between the two percentiles, then the lower and upper percentile of the
     * per-iteration samples.
     */
    public DefaultTableModel updateMonteTable()
    {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Species");
        model.addColumn("ESA");
        // each group: mean, interval range, lower and upper percentile
        model.addColumn("NIB");
        model.addColumn("IR");
        model.addColumn("L");
        model.addColumn("U");
        model.addColumn("NOB");
        model.addColumn("IR");
        model.addColumn("L");
        model.addColumn("U");
        model.addColumn("TIB");
        model.addColumn("IR");
        model.addColumn("L");
        model.addColumn("U");
        model.addColumn("TOB");
        model.addColumn("IR");
        model.addColumn("L");
        model.addColumn("U");
        model.addColumn("PIB");
        model.addColumn("IR");
        model.addColumn("L");
        model.addColumn("U");
        model.addColumn("POB");
        model.addColumn("IR");
        model.addColumn("L");
        model.addColumn("U");

        // The row array is reused across species, because each addRow copies its contents.
        String[] row = new String[model.getColumnCount()];
        for(CummStats c : getSpeciesListType())
        {
            double hi ,lo;
            int col = 0;
            row[col++] = c.commonName;
            row[col++] = c.esaStatus;

            row[col++] = String.format("%2.2f", c.getNIB());
            hi = c.getNIBHigh();
            lo = c.getNIBLow();
            // The IR column is the upper minus the lower percentile. For example, L of 1.20 and U
            // of 3.80 give IR 2.60.
            row[col++] = String.format("%2.2f", (hi-lo));
            row[col++] = String.format("%2.2f", lo);
            row[col++] = String.format("%2.2f", hi);

            row[col++] = String.format("%2.2f", c.getNOB());
            hi = c.getNOBHigh();
            lo = c.getNOBLow();
            row[col++] = String.format("%2.2f", (hi-lo));
            row[col++] = String.format("%2.2f", lo);
            row[col++] = String.format("%2.2f", hi);

            row[col++] = String.format("%2.2f", c.getTIB());
            hi = c.getTIBHigh();
            lo = c.getTIBLow();
            row[col++] = String.format("%2.2f", (hi-lo));
            row[col++] = String.format("%2.2f", lo);
            row[col++] = String.format("%2.2f", hi);

            row[col++] = String.format("%2.2f", c.getTOB());
            hi = c.getTOBHigh();
            lo = c.getTOBLow();
            row[col++] = String.format("%2.2f", (hi-lo));
            row[col++] = String.format("%2.2f", lo);
            row[col++] = String.format("%2.2f", hi);

            row[col++] = String.format("%2.2f", c.getPIB());
            hi = c.getPIBHigh();
            lo = c.getPIBLow();
            row[col++] = String.format("%2.2f", (hi-lo));
            row[col++] = String.format("%2.2f", lo);
            row[col++] = String.format("%2.2f", hi);

            row[col++] = String.format("%2.2f", c.getPOB());
            hi = c.getPOBHigh();
            lo = c.getPOBLow();
            row[col++] = String.format("%2.2f", (hi-lo));
            row[col++] = String.format("%2.2f", lo);
            row[col++] = String.format("%2.2f", hi);

            model.addRow(row);
        }
        return model;
    }

    /**
     * Writes the raw per-file bin counts behind the accumulated statistics, as a plain-text dump.
     */
    public String updateMonteOutput()
    {
        StringBuilder area = new StringBuilder(2000);
        int iters = 0;

        // The first pass counts the scenes whose data file is not empty. Each such file counts as
        // one Monte Carlo iteration in the header.
        for(SceneEntry e : sceneList)
        {
            if(!e.dataFile.isEmpty())
            {
                iters++;
            }
        }

        area.append("Total Iterations ");
        area.append(Integer.toString(iters));
        area.append("\n");

        for(SceneEntry e : sceneList)
        {
            if(!e.dataFile.isEmpty())
            {
                area.append("\n");
                area.append(e.scenarioPath.getName());
                area.append("\n");
                // For each species in the file, prints its population factors and then four bin
                // lists. Each count is followed by a comma, including the last one.
                for(SpeciesStatBall b : e.dataFile.getSpeciesMap().values())
                {
                    area.append("Species Code=");
                    area.append(b.getSpeciesID());
                    area.append(" IBPF=");
                    area.append(Integer.toString(b.getInBoxPF()));
                    area.append(" OBPF=");
                    area.append(Integer.toString(b.getOutBoxPF()));
                    area.append("\nTotal IB SEL=");
                    int bins[] = b.getIBSELBins();
                    for(int count : bins)
                    {
                        area.append(String.format("%d,", count));
                    }
                    area.append("\nTotal IB SPL=");
                    bins = b.getIBSPLBins();
                    for(int count : bins)
                    {
                        area.append(String.format("%d,", count));
                    }
                    area.append("\nTotal OB SEL=");
                    bins = b.getOBSELBins();
                    for(int count : bins)
                    {
                        area.append(String.format("%d,", count));
                    }
                    area.append("\nTotal OB SPL=");
                    bins = b.getOBSPLBins();
                    for(int count : bins)
                    {
                        area.append(String.format("%d,", count));
                    }
                    area.append("\n");
                }//for species in data file
            }//if data file present
        }//for scenes

        return area.toString();
    }

    /**
     * Asks every species statistic object in each non-empty data file to take its own snapshot.
     * Files whose data is empty are skipped.
     */
    public void snapShot()
    {
        for(SceneEntry e : sceneList)
        {
            if(!e.dataFile.isEmpty())
            {
                logger.info(String.format("snapShot: file %s",e.scenarioPath.getName()));

                for(SpeciesStatBall b : e.dataFile.getSpeciesList())
                {
                    b.snapShot();
                }
            }
        }
    }

    /**
     * Rebuilds every species accumulator from scratch using the current data files. The charts and
     * tables show these results once it returns.
     */
    public void accumulate()
    {
        // Resetting first means calling accumulate() again rebuilds the totals instead of adding
        // the same files a second time.
        for(CummStats s : cummMap.values())
        {
            s.reset();
        }

        for(SceneEntry se : sceneList)
        {
            if(!se.dataFile.isEmpty())
            {
                for(SpeciesStatBall b : se.dataFile.getSpeciesList())
                {
                    // A species code found in a data file but never listed in any scenario has no
                    // accumulator. It is logged and its data is dropped.
                    CummStats c = cummMap.get(b.getSpeciesCode());
                    if(c == null)
                    {
                        logger.warn(String.format("species code in file %d, not in scenario ",b.getSpeciesCode()));
                        continue;
                    }
                    // Each of the four calls advances its own iteration counter. One data file
                    // therefore adds one iteration to each count and one sample to each percentile
                    // set it feeds.
                    c.addIBSELSamples(b.getIBSELBins());
                    c.addIBSPLSamples(b.getIBSPLBins());
                    c.addOBSELSamples(b.getOBSELBins());
                    c.addOBSPLSamples(b.getOBSPLBins());
                }
            }//if data file present
        }//for scene
        logger.info(String.format("accumulated %d species",cummMap.size()));
    }

    // Statics

    private static String getNameLabel(int code, int colWidth, boolean merged)
    {
        // Converts the numeric code to text so the String overload can look it up in the species
        // table.
        return getNameLabel(Integer.toString(code), colWidth, merged);
    }

    /**
     * Looks up the common name for the code, or uses Not Found when there is none. An asterisk
     * marks a merged species. The label is then padded to the column width like any other.
     */
    private static String getNameLabel(String code, int colWidth, boolean merged)
    {
        SpeciesTable.SpeciesEntry spec = SpeciesTable.lookUpEntry(code);
        String label;

        if(spec == null)
        {
            label = "Not Found";
        }
        else
        {
            if(merged)
            {
                label = spec.getCommonName() +"*";
            }
            else
            {
                label = spec.getCommonName();
            }
        }
        return getLabel(label, colWidth);
    }

    // cuts the label to colWidth - 1 characters and pads it with spaces to colWidth
    private static String getLabel(String aLabel, int colWidth)
    {
        // For example, "Event Name:" at width 20 becomes 11 characters plus 9 spaces, while a
        // 25-character text at width 20 keeps 19 characters plus 1 space. colWidth must be at
        // least 1, or the delete start would be negative and throw.
        StringBuilder label = new StringBuilder(aLabel);
        int sub = Math.min(label.length(), colWidth - 1);
        label.delete(sub, label.length());
        for(int i = sub; i < colWidth; i++)
        {
            label.append(' ');
        }
        return label.toString();
    }

    /**
     * Formats the integer in decimal and then pads or cuts it like a text label.
     */
    private static String getLabel(int label, int colWidth)
    {
        return getLabel(Integer.toString(label),colWidth);
    }

    /**
     * Holds the running duration total and the mode count for one PSM name while
     * buildScenarioSummary groups modes.
     */
    private class ModeTally
    {
        private Duration duration;
        private int count;
    }

    /**
     * Accumulates one species' exposure bins over every data file, with in-box and out-box kept
     * apart. From them it gives mean bins per population factor, along with non-TTS (dose-weighted
     * SPL), TTS and PTS (SEL threshold) totals and their per-iteration percentile ranges.
     */
    private class CummStats
    {
        /**
         * These constants describe 120 bins of 1 dB starting at 120 dB, so bin i covers level 120
         * + i and the last bin is 239.
         */
        private static final double BINS_CENTER = 120F;
        private static final double BINS_INC = 1F;
        private static final int BINS = 120;
        private static final double BINS_START = BINS_CENTER;

        private final String commonName;
        private final String esaStatus;
        /**
         * The in-box and out-box population factors are the divisors that turn raw animat counts
         * into per-population figures, both for the means and for each iteration's sample.
         */
        private final int ipf, opf;
        private final double ibSELBins[] = new double[BINS];
        private final double ibSPLBins[] = new double[BINS];
        /**
         * The iteration counters are kept separately for SEL and SPL, and for in-box and out-box.
         * Each mean divides by its own counter.
         */
        private int ibSELIterations; 
        private int ibSPLIterations;
        private final double obSELBins[] = new double[BINS];
        private final double obSPLBins[] = new double[BINS];
        private final SpeciesTable.SpeciesEntry speciesEntry;
        private int obSELIterations; 
        private int obSPLIterations;

        /**
         * The 2.5 and 97.5 percentiles bound the central 95% of the per-iteration values used for
         * the L, U and IR columns.
         */
        private double hiPercentile = 97.5;
        private double lowPercentile = 2.5;
        /**
         * Each of these holds one value per accumulated data file, computed from that file's own
         * bins divided by the population factor.
         */
        private DescriptiveStatistics irNIB, irNOB;
        private DescriptiveStatistics irTIB, irTOB;
        private DescriptiveStatistics irPIB, irPOB;
        /**
         * Set once by the constructor from the first scenario listing the species. It is only
         * displayed in SERTable.
         */
        private double density = 0;



        CummStats(Integer specCode, int inBoxPF, int outBoxPF)
        {
            // speciesEntry stays null for an unknown code, and the name and ESA status become
            // INVALID. Its dose and threshold calculations then count nothing.
            speciesEntry = SpeciesTable.lookUpEntry(specCode);
            if(speciesEntry == null)
            {
                logger.warn(String.format("post-processor: unknown species code %d", specCode));
                commonName = "INVALID";
                esaStatus = "INVALID";
            }
            else
            {
                commonName = speciesEntry.getCommonName();
                esaStatus = speciesEntry.getESAStatus();
            }
            ipf = inBoxPF;
            opf = outBoxPF;
            // reset() also creates the six statistics objects, which would otherwise be null
            // before any sample could be added.
            reset();
        }

        /**
         * Zeroes all bin totals and iteration counters and discards every per-iteration sample.
         * accumulate() calls this before refilling.
         */
        public final void reset()
        {
            for(int i = 0; i < ibSELBins.length; i++)
            {
                ibSELBins[i] = 0;
            }

            for(int i = 0; i < ibSPLBins.length; i++)
            {
                ibSPLBins[i] = 0;
            }

            ibSPLIterations = 0;
            ibSELIterations = 0;

            for(int i = 0; i < obSELBins.length; i++)
            {
                obSELBins[i] = 0;
            }

            for(int i = 0; i < obSPLBins.length; i++)
            {
                obSPLBins[i] = 0;
            }
            obSPLIterations = 0;
            obSELIterations = 0;

            // Fresh objects are created instead of clearing the old ones. A reference obtained
            // earlier through getIRNIB or getIRNOB keeps the old samples.
            irNIB = new DescriptiveStatistics();
            irNOB = new DescriptiveStatistics();
            irTIB = new DescriptiveStatistics();
            irTOB = new DescriptiveStatistics();
            irPIB = new DescriptiveStatistics();
            irPOB = new DescriptiveStatistics();
        }

        public void setDensity(double aValue)
        {
            density = aValue;
        }

        /**
         * Each mean bin is the summed raw count divided by iterations times the in-box factor. For
         * example, a total of 30 over 3 iterations with a factor of 5 gives 2.0. With no
         * iterations it returns all zeros. A factor of zero gives infinite or NaN values, since
         * the numerator is a double.
         */
        public double[] getMeanIBSELbins()
        {
            double[] values = new double[ibSELBins.length];

            if(ibSELIterations != 0)
            {
                for(int i = 0; i < ibSELBins.length; i++)
                {
                    values[i] = ibSELBins[i]/(ibSELIterations * ipf);
                }
            }
            return values;
        }

        public double[] getMeanIBSPLbins()
        {
            double[] values = new double[ibSPLBins.length];
            if(ibSPLIterations != 0)
            {
                for(int i = 0; i < ibSPLBins.length; i++)
                {
                    values[i] = ibSPLBins[i]/(ibSPLIterations * ipf);
                }
            }
            return values;
        }

        /**
         * Like getMeanIBSPLbins, but each mean is multiplied by the dose curve at the bin's lower
         * edge, starting at 120. getNIB evaluates the curve at the midpoint, 120.5, instead.
         */
        public double[] getMeanIBDosebins()
        {
            double[] values = new double[ibSPLBins.length];
            if(ibSPLIterations != 0)
            {
                double level = BINS_START;
                for(int i = 0; i < ibSPLBins.length; i++)
                {
                    values[i] = ibSPLBins[i]/(ibSPLIterations * ipf);
                    // An unknown species has no entry, so every dose-weighted value becomes zero.
                    values[i] *= (speciesEntry == null) ? 0 : speciesEntry.getDoseCurve(level);
                    level++;
                }
            }
            return values;
        }

        /**
         * Out-box counterpart of the SEL mean, divided by the out-box iterations and the out-box
         * factor.
         */
        public double[] getMeanOBSELbins()
        {
            double[] values = new double[obSELBins.length];
            if(obSELIterations != 0)
            {
                for(int i = 0; i < obSELBins.length; i++)
                {
                    values[i] = obSELBins[i]/(obSELIterations * opf);
                }
            }
            return values;
        }

        public double[] getMeanOBSPLbins()
        {
            double[] values = new double[obSPLBins.length];
            if(obSPLIterations != 0)
            {
                for(int i = 0; i < obSPLBins.length; i++)
                {
                    values[i] = obSPLBins[i]/(obSPLIterations * opf);
                }
            }
            return values;
        }

        /**
         * Out-box dose-weighted SPL mean, evaluated at the same lower-edge levels as the in-box
         * version.
         */
        public double[] getMeanOBDosebins()
        {
            double[] values = new double[obSPLBins.length];
            if(obSPLIterations != 0)
            {
                double level = BINS_START;
                for(int i = 0; i < obSPLBins.length; i++)
                {
                    values[i] = obSPLBins[i]/(obSPLIterations * opf);
                    values[i] *= (speciesEntry == null) ? 0 : speciesEntry.getDoseCurve(level);
                    level++;
                }
            }
            return values;
        }

        public String getESAStatus()
        {
            return esaStatus;
        }

        /**
         * Adds one data file's in-box SEL counts to the running totals and records that file's TTS
         * and PTS samples.
         */
        public void addIBSELSamples(int bins[])
        {
            double[] dbins = new double[bins.length];
            // The loop runs over all 120 bins, so the incoming array must have at least 120
            // entries. Extra entries beyond that stay zero in the copy and add nothing.
            for(int i = 0; i < ibSELBins.length; i++)
            {
                dbins[i] = bins[i];
                ibSELBins[i] += dbins[i];
                // The raw count is added to the total before dividing. The totals therefore keep
                // raw counts, and only this iteration's sample is scaled by the factor.
                dbins[i] /= ipf;
            }
            // For example, a count of 10 at bin 80 (200 dB) with a factor of 5 contributes 2.0 to
            // this iteration's TTS sample, if the species table marks 200 dB as TTS.
            irTIB.addValue(getTIB(dbins));
            irPIB.addValue(getPIB(dbins));
            ibSELIterations++;
        }

        /**
         * The SPL counts feed the dose-weighted non-TTS sample instead of the threshold counts.
         */
        public void addIBSPLSamples(int bins[])
        {
            double[] dbins = new double[bins.length];
            for(int i = 0; i < ibSPLBins.length; i++)
            {
                dbins[i] = bins[i];
                ibSPLBins[i] += dbins[i];
                dbins[i] /= ipf;
            }
            irNIB.addValue(getNIB(dbins));
            ibSPLIterations++;
        }

        /**
         * Out-box SEL counterpart, scaled by the out-box factor and feeding the out-box TTS and
         * PTS samples.
         */
        public void addOBSELSamples(int bins[])
        {
            double[] dbins = new double[bins.length];
            for(int i = 0; i < obSELBins.length; i++)
            {
                dbins[i] = bins[i];
                obSELBins[i] += dbins[i];
                dbins[i] /= opf;
            }
            irTOB.addValue(getTOB(dbins));
            irPOB.addValue(getPOB(dbins));
            obSELIterations++;
        }

        /**
         * Out-box SPL counterpart, feeding the out-box non-TTS sample.
         */
        public void addOBSPLSamples(int bins[])
        {
            double[] dbins = new double[bins.length];
            for(int i = 0; i < obSPLBins.length; i++)
            {
                dbins[i] = bins[i];
                obSPLBins[i] += dbins[i];
                dbins[i] /= opf;
            }

            irNOB.addValue(getNOB(dbins));
            obSPLIterations++;
        }

        /**
         * The common name, or INVALID, serves as the chart series label and as the key the
         * name-based lookups match against.
         */
        @Override
        public String toString()
        {
            return commonName;
        }

        /**
         * The overall non-TTS figure, computed from the mean bins across all iterations.
         */
        private double getNIB()
        {
            return getNIB(getMeanIBSPLbins());
        }

        /**
         * A dose-curve-weighted sum evaluated at each bin's midpoint, 120.5 + i. For example, a
         * single bin of 2.0 at 120.5 with a curve value of 0.1 gives 0.2.
         */
        private double getNIB(double[] bins)
        {
            double level = 120.5F;
            double nib = 0F;

            for(int i = 0; i < bins.length; i++)
            {
                nib += (speciesEntry == null) ? 0 : bins[i] * speciesEntry.getDoseCurve(level);
                level += BINS_INC;
            }
            return nib;
        }

        /**
         * This reads the per-iteration samples, not the mean bins, so it reflects spread between
         * data files.
         */
        private double getNIBLow()
        {
            return irNIB.getPercentile(lowPercentile);
        }

        private double getNIBHigh()
        {
            return irNIB.getPercentile(hiPercentile);
        }

        /**
         * Returns the live statistics object, which the convergence chart reads element by
         * element.
         */
        public DescriptiveStatistics getIRNIB()
        {
            return irNIB;
        }

        private double getNOB()
        {
            return getNOB(getMeanOBSPLbins());
        }

        /**
         * Out-box version of the midpoint-weighted dose sum.
         */
        private double getNOB(double[] bins)
        {
            double level = 120.5F;
            double nob = 0F;

            for(int i = 0; i < bins.length; i++)
            {
                nob += (speciesEntry == null) ? 0 : bins[i] * speciesEntry.getDoseCurve(level);
                level += BINS_INC;
            }
            return nob;
        }

        private double getNOBLow()
        {
            return irNOB.getPercentile(lowPercentile);
        }

        private double getNOBHigh()
        {
            return irNOB.getPercentile(hiPercentile);
        }

        public DescriptiveStatistics getIRNOB()
        {
            return irNOB;
        }

        private double getTIB()
        {
            return getTIB(getMeanIBSELbins());
        }

        /**
         * Sums the bins whose lower-edge level the species table marks as TTS. No weighting is
         * applied, and an unknown species gives zero.
         */
        private double getTIB(double[] bins)
        {
            double level = BINS_START;
            double tib = 0F;

            for(int i = 0; i < bins.length; i++)
            {
                if(speciesEntry != null && speciesEntry.isTTS(level))
                {
                    tib += bins[i];
                }
                level += BINS_INC;
            }
            return tib;
        }

        private double getTIBLow()
        {
            return irTIB.getPercentile(lowPercentile);
        }

        private double getTIBHigh()
        {
            return irTIB.getPercentile(hiPercentile);
        }

        private double getTOB()
        {
            return getTOB(getMeanOBSELbins());
        }

        /**
         * Out-box TTS count over the SEL bins, using the same lower-edge levels.
         */
        private double getTOB(double[] bins)
        {
            double level = BINS_START;
            double tob = 0F;

            for(int i = 0; i < bins.length; i++)
            {
                if(speciesEntry != null && speciesEntry.isTTS(level))
                {
                    tob += bins[i];
                }
                level += BINS_INC;
            }
            return tob;
        }

        private double getTOBLow()
        {
            return irTOB.getPercentile(lowPercentile);
        }

        private double getTOBHigh()
        {
            return irTOB.getPercentile(hiPercentile);
        }

        private double getPIB()
        {
            return getPIB(getMeanIBSELbins());
        }

        /**
         * Sums the bins whose lower-edge level the species table marks as PTS. Both this and the
         * TTS sum read the same SEL bins.
         */
        private double getPIB(double[] bins)
        {
            double level = BINS_START;
            double pib = 0F;

            for(int i = 0; i < bins.length; i++)
            {
                if(speciesEntry != null && speciesEntry.isPTS(level))
                {
                    pib += bins[i];
                }
                level += BINS_INC;
            }
            return pib;
        }

        private double getPIBLow()
        {
            return irPIB.getPercentile(lowPercentile);
        }

        private double getPIBHigh()
        {
            return irPIB.getPercentile(hiPercentile);
        }

        private double getPOB()
        {
            return getPOB(getMeanOBSELbins());
        }

        /**
         * Out-box PTS count over the SEL bins.
         */
        private double getPOB(double[] bins)
        {
            double level = BINS_START;
            double pob = 0F;

            for(int i = 0; i < bins.length; i++)
            {
                if(speciesEntry != null && speciesEntry.isPTS(level))
                {
                    pob += bins[i];
                }
                level += BINS_INC;
            }
            return pob;
        }

        private double getPOBLow()
        {
            return irPOB.getPercentile(lowPercentile);
        }

        private double getPOBHigh()
        {
            return irPOB.getPercentile(hiPercentile);
        }

        /**
         * Returns the density stored at construction, which SERTable prints with three decimals.
         */
        private double getDensity()
        {
            return density;
        }
    }// end of CummStats
}
