/*
 * Builds a JFreeChart line chart with four series, CH1, CH2, CH3 and R_W, over 255 categories
 * named "0" to "254", with every value starting at zero. The instance field initializers create
 * the zero dataset first and then build the chart from it. createChart sets the colors, axes and
 * renderer, and setYAixs pins the value axis. upateData later swaps a new dataset into the same
 * plot, so callers keep one chart and push fresh arrays into it.
 */
package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;

class LineChart{

    /**
     * 行key
     */
    String[] rowKeys = {"CH1","CH2","CH3","R_W"};
    /**
     * These must stay declared before dataset and freeChart: field initializers run in textual
     * order, and createDataset fills colKeys and datas, so moving these below would leave them
     * null.
     */
    String[] colKeys = new String[255];
    double[][] datas = new double[4][255];

    CategoryDataset dataset=createDataset();
    JFreeChart freeChart=createChart(dataset);
    /**
     * Used as the drawing supplier's paint sequence, so series take colors by index: CH1 red, CH2
     * green, CH3 blue, R_W black; the remaining entries come into play only with more than four
     * rows.
     */
    public static Color[] CHART_COLORS = {
            new Color(0xFF,0x00,0x00),
            new Color(0x00,0xFF,0x00),
            new Color(0x00,0x00,0xFF),
            new Color(0x00,0x00,0x00),
            new Color(0x99,0x9E,0xFF),
            new Color(0xFF,0x75,0x99),
            new Color(0xFD,0xEC,0x6D),
            new Color(0x80,0x85,0xE8),
            new Color(0x9E,0x5A,0x66),
            new Color(0xFF,0xCC,0x66)
    };
    public static JFreeChart createChart(CategoryDataset categoryDateset)
    {

        JFreeChart jfreechart = ChartFactory.createLineChart(

                "","","", categoryDateset ,                    // 数据集
                PlotOrientation.VERTICAL, // 垂直显示图像
                true, // 显示图例
                true, // 生成工具提示
                true // 生成URL地址

        );


        CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
        // The plot background is fully transparent and the series lines fully opaque.
        plot.setBackgroundAlpha(0.0f);
        plot.setForegroundAlpha(1.0f);
        jfreechart.setTextAntiAlias(true);

        final Paint[] OUTLINE_PAINT_SEQUENCE = {Color.WHITE};

        DefaultDrawingSupplier drawingSupplier=new DefaultDrawingSupplier(CHART_COLORS,CHART_COLORS,
                OUTLINE_PAINT_SEQUENCE, DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE, DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE );
        plot.setDrawingSupplier(drawingSupplier);


        //获取Y轴
        NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();

        // Integer tick units keep the value axis from showing fractional labels.
        numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        CategoryAxis axis = new CategoryAxis();
        // A point size of 0 makes the 255 column labels and the axis title take no visible space.
        axis.setTickLabelFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd",Font.PLAIN,0));//设置坐标轴标尺值字体
        axis.setLabelFont(new Font("\u03a2\ufffd\ufffd\ufffd\u017a\ufffd",Font.PLAIN,0));//设置坐标轴标题字体
        axis.setAxisLineVisible(true);// X坐标轴线条
        axis.setTickMarksVisible(true);
        // Zero margins put the first and last categories at the plot's left and right edges.
        axis.setUpperMargin(0);//设置距离图片右端距离
        axis.setLowerMargin(0);
        plot.setDomainAxis(axis);

        setYAixs(plot);
        // createLineChart installs a LineAndShapeRenderer, which is why this cast holds.
        LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
        renderer.setBaseLinesVisible(true);
        renderer.setUseSeriesOffset(false);//此选项将在取消/禁用时显示一条直线。
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        //设置数据点上的标签文本
        renderer.setBaseItemLabelsVisible(false);//设置是否显示数据点标签
        // Sets one 2-pixel stroke for every series.
        renderer.setStroke( new BasicStroke(2f));
        return jfreechart;
    }
    /**
     * Y轴设置
     */
    public static void setYAixs(CategoryPlot plot) {
        Color lineColor = new Color(0, 0, 0);
        ValueAxis axis = plot.getRangeAxis();//获取Y轴
        axis.setAxisLinePaint(lineColor); //坐标轴颜色
        axis.setTickMarkPaint(lineColor); //坐标轴标记颜色
        axis.setAxisLineVisible(true);//Y坐标轴线条
        axis.setTickMarksVisible(true);

        // setRange below turns auto-range off again, so the axis stays fixed at 0 to 260 whatever
        // the data.
        axis.setAutoRange(true);
        axis.setRange(0,260);
        plot.setRangeGridlinePaint(new Color(192,192,192));
        plot.getRangeAxis().setUpperMargin(0.1);
        plot.getRangeAxis().setLowerMargin(0.1);
    }

    /**
     * Each row of newData pairs by index with rowKeys and each column with colKeys, so it needs 4
     * rows of 255 values. A new dataset is built on every call, and the existing chart redraws
     * with it.
     */
    public void upateData(double[][] newData){
        CategoryDataset dataset = DatasetUtilities.createCategoryDataset(rowKeys, colKeys, newData);
        CategoryPlot plot = (CategoryPlot) freeChart.getPlot();
        plot.setDataset(dataset);
    }
    private CategoryDataset createDataset() {

        for (int i = 0; i <255; i++) {
            // Each column key is its index as text, "0" to "254".
            colKeys[i]= i+"";
        }
        for (int i = 0; i <4; i++) {
            for (int j = 0; j <255;j++) {
                datas[i][j]=0;
            }
        }
        return DatasetUtilities.createCategoryDataset(rowKeys, colKeys, datas);

    }
}
