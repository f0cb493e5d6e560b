/*
 * Builds a vertical 3D bar chart titled "Receiver" with one Signal bar and one Noise bar for each
 * of three channels, CH1 to CH3, and exposes it as a ChartPanel. The no-argument constructor sets
 * every bar to 100 and leaves the value axis on auto range. The list constructor takes six
 * readings and fixes the axis at 0 to 643. updateDataInfo rebuilds the dataset with the same list
 * helper and places it on the existing chart, so the chart and panel made once are reused for
 * every update.
 */
package view;

import data.BaseVolume;

import java.awt.Font;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChart {
	
	/**
	 * Panel that displays chart; assigned at the end of either constructor and returned as-is by
	 * getChartPanel.
	 */
	ChartPanel frame1;

	/**
	 * Kept so updateDataInfo can reach the plot and swap its dataset without building a new chart.
	 */
	private JFreeChart chart = null;

	/**
	 * 创建一个图表
	 */
	public BarChart() {
		
		// 数据
		CategoryDataset dataset = getDataSet();

		// 创建JFreeChart对象：ChartFactory.createBarChart3D
		// 方法参数分别是：图表标题、X轴标签、Y轴标签、数据集、图表方向、是否显示legend、是否生成tooltips、是否生成URL链接
		chart = ChartFactory.createBarChart3D("Receiver", "", "", dataset, PlotOrientation.VERTICAL,
				true, false, false);

		// 获得图表区域对象
		CategoryPlot plot = chart.getCategoryPlot();

		// 获得X轴对象，并设置其标签字体
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLabelFont(new Font("微软雅黑", Font.PLAIN, 14));
		domainAxis.setTickLabelFont(new Font("微软雅黑", Font.PLAIN, 12));

		// 获得Y轴对象，并设置其标签字体
		ValueAxis rangeAxis = plot.getRangeAxis();
		rangeAxis.setLabelFont(new Font("微软雅黑", Font.PLAIN, 15));
		
		chart.getLegend().setItemFont(new Font("微软雅黑", Font.PLAIN, 15));
		chart.getTitle().setFont(new Font("微软雅黑", Font.PLAIN, 20));
		
		frame1=new ChartPanel(chart ,true);
		
	}


	/**
	 * 创建一个图表
	 */
	public BarChart(List<Integer> listCHData) {

		// 数据
		 CategoryDataset dataset = getDataSet(listCHData);

		// 创建JFreeChart对象：ChartFactory.createBarChart3D
		// 方法参数分别是：图表标题、X轴标签、Y轴标签、数据集、图表方向、是否显示legend、是否生成tooltips、是否生成URL链接
		chart = ChartFactory.createBarChart3D("Receiver", "", "", dataset, PlotOrientation.VERTICAL,
				true, false, false);

		// 获得图表区域对象
		CategoryPlot plot = chart.getCategoryPlot();

		// 获得X轴对象，并设置其标签字体
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLabelFont(new Font("微软雅黑", Font.PLAIN, 14));
		domainAxis.setTickLabelFont(new Font("微软雅黑", Font.PLAIN, 12));

		// 获得Y轴对象，并设置其标签字体
		ValueAxis rangeAxis = plot.getRangeAxis();
		rangeAxis.setLabelFont(new Font("微软雅黑", Font.PLAIN, 15));
		
         rangeAxis.setAutoRange(false);           // 不自动计算数值范围      
         // With auto range off, the axis stays at 0 to 643 across updateDataInfo calls instead of
         // rescaling to each new set of readings.
         rangeAxis.setRange(0, 643);          // 设置数据范围0-643
		rangeAxis.setMinorTickCount(1);           //每个刻度间的次刻度数        
        rangeAxis.setMinorTickMarksVisible(true);           //是否显示次刻度      
        rangeAxis.setTickMarksVisible(true);           //是否显示刻度线 
        rangeAxis.setTickLabelsVisible(true);          //是否显示刻度数值 
       
		
        BarRenderer render=(BarRenderer)plot.getRenderer(); 
        render.setItemMargin(0.1); // 修改柱子间距   
		
        chart.getLegend().setItemFont(new Font("微软雅黑", Font.PLAIN, 15));
		chart.getTitle().setFont(new Font("微软雅黑", Font.PLAIN, 20));
		
				
        // The plot draws with this BarRenderer3D from here on; a margin of 0.1 gives a tenth of
        // each category's width to the gap between its two bars.
        BarRenderer3D renderer = new BarRenderer3D();   
        renderer.setItemMargin(0.1); // the spacing above, on the renderer that is kept
        plot.setRenderer(renderer);
        
		frame1=new ChartPanel(chart ,true);
		frame1.setOpaque(false);
	}

	/**
	 * 获得一个演示数据集
	 */
	private static CategoryDataset getDataSet() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// 设置每个通道所代表的数据(就是每个颜色的柱子的y轴数据)
		dataset.addValue(100, "Signal", "CH1");
		dataset.addValue(100, "Noise", "CH1");
		
		dataset.addValue(100, "Signal", "CH2");
		dataset.addValue(100, "Noise", "CH2");
		
		dataset.addValue(100, "Signal", "CH3");
		dataset.addValue(100, "Noise", "CH3");

		return dataset;
	}

	/**
	 * 根据各通道的信号和噪音强度生成数据集
	 */
	private static CategoryDataset getDataSet(List<Integer> listCHData) {
		// Expects at least six values, ordered as signal then noise for CH1, CH2 and CH3; a
		// shorter list throws IndexOutOfBoundsException and extra entries are ignored. Example:
		// [40, 5, 60, 9, 80, 12] gives CH1 bars 40 and 5, CH2 60 and 9, CH3 80 and 12.
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// 设置每个通道所代表的数据(就是每个固定颜色的柱子的y轴数据)
		
		dataset.addValue(listCHData.get(0), "Signal", "CH1");
		dataset.addValue(listCHData.get(1), "Noise", "CH1");
		
		dataset.addValue(listCHData.get(2), "Signal", "CH2");
		dataset.addValue(listCHData.get(3), "Noise", "CH2");
		
		dataset.addValue(listCHData.get(4), "Signal", "CH3");
		dataset.addValue(listCHData.get(5), "Noise", "CH3");

		return dataset;
	}
	
	/**
	 * 更新数据显示
	 * @param listCHData
	 */
	public void updateDataInfo(List<Integer> listCHData)
	{
		// Logs the six readings in the same pairing the dataset uses; a list with fewer than six
		// entries fails here, before the chart is touched.
		BaseVolume.showLog("通道1:信号窗口强度:"+listCHData.get(0)+",噪音窗口强度:"+listCHData.get(1)+
				",通道2:信号窗口强度:"+listCHData.get(2)+",噪音窗口强度:"+listCHData.get(3)+",通道3:信号窗口强度:"+
				listCHData.get(4)+",噪音窗口强度:"+listCHData.get(5));
		
		 CategoryDataset dataset = getDataSet(listCHData);
		
		// 从JFreeChart中获取绘图区对象
		 CategoryPlot plot = (CategoryPlot) chart.getPlot();
	        
	        // 设置新数据集
	        plot.setDataset(dataset);
		
	}

	/**
	 * Returns the same panel on every call, and updateDataInfo keeps its contents current.
	 */
	public ChartPanel getChartPanel()
	{
		return frame1;
	}
}
