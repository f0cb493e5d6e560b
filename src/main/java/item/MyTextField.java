/*
 * An AWT text field preset to black text on white at size 16, with helpers that change the
 * background and the font size.
 */
package item;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.TextField;

/**
 * 文本输入框
 */
public class MyTextField extends TextField 
{
	public MyTextField() 
	{	
		setBackground(SystemColor.WHITE);
		setForeground(SystemColor.BLACK);	
		setFont(new Font("\ufffd\ufffd\u0532", Font.PLAIN, 16));
	}

	//设置背景颜色
	public void setBGColor(Color c)
	{
		setBackground(c);
	}
	
	//字体尺寸
	public void setFontSize(int iSize)
	{
		setFont(new Font("\ufffd\ufffd\u0532", Font.PLAIN, iSize));	
	}	
}
