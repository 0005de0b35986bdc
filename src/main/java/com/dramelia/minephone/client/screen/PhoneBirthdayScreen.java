/*
 * Shows a phone-styled dialog where the player enters a birthday as day and month, then sends it
 * to the server as commands. computeLayout builds the shared rectangles that init uses to place
 * the two edit boxes and that rendering and click tests reuse. Save checks the ranges, formats the
 * value as zero-padded "DD/MM", Base64-encodes it and sends it as a begin, data and finish command
 * sequence. Cancel closes the dialog and sends "phone profile".
 */
package com.dramelia.minephone.client.screen;

import com.dramelia.minephone.client.ui.UiDraw;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.lwjgl.glfw.GLFW;

public class PhoneBirthdayScreen extends Screen {
    private final String initialDay; private final String initialMonth;
    private EditBox dayBox; private EditBox monthBox;
    private int phoneX,phoneY,phoneW,phoneH,screenX,screenY,screenW,screenH,contentTop,contentBottom,contentX,contentW,fieldsY,fieldW,fieldH;
    private Rect dayRect,monthRect,cancelRect,saveRect; private String error="";
    /**
     * Non-digits are stripped from both values, so "0 5" becomes "05". A null value becomes an
     * empty field.
     */
    public PhoneBirthdayScreen(String day,String month){super(Component.literal("Cumpleanos"));initialDay=day==null?"":day.replaceAll("\\D","");initialMonth=month==null?"":month.replaceAll("\\D","");}
    /**
     * Splits on slash, dash or dot, so "12-07" gives day "12" and month "07". Parts after the
     * second, such as a year, are dropped. Input with fewer than two parts opens both fields
     * empty.
     */
    public static void open(String birthday){String d="",m="";if(birthday!=null&&!birthday.isBlank()){String[]p=birthday.split("[/\\-.]");if(p.length>=2){d=p[0];m=p[1];}}open(d,m);}
    public static void open(String day,String month){Minecraft.getInstance().gui.setScreen(new PhoneBirthdayScreen(day,month));}
    /**
     * computeLayout must run first, because each edit box sits inside its rect, inset 8 px from
     * the left and 5 px from the top.
     */
    @Override protected void init(){super.init();computeLayout();dayBox=new EditBox(this.font,dayRect.x+8,dayRect.y+5,dayRect.w-16,12,Component.literal("Dia"));monthBox=new EditBox(this.font,monthRect.x+8,monthRect.y+5,monthRect.w-16,12,Component.literal("Mes"));configure(dayBox,initialDay,"DD");configure(monthBox,initialMonth,"MM");this.addRenderableWidget(dayBox);this.addRenderableWidget(monthBox);this.setInitialFocus(dayBox);}
    protected void setInitialFocus(){this.setInitialFocus(dayBox);}
    /**
     * The responder cuts the text down to at most two digits. Its own setValue call fires the
     * responder again, which then finds clean equal to text and stops.
     */
    private void configure(EditBox b,String v,String hint){b.setBordered(false);b.setTextColor(0xFFFFFFFF);b.setTextShadow(false);b.setMaxLength(2);b.setHint(Component.literal(hint));b.setValue(v==null?"":v);b.setResponder(text->{String clean=text.replaceAll("\\D","");if(clean.length()>2)clean=clean.substring(0,2);if(!clean.equals(text))b.setValue(clean);});}
    /**
     * Every size is clamped to the window. On an 800x600 window the phone is 460x300 and the bezel
     * is min(12, 460/40=11)=11, giving a 438x278 screen with a 48 px header. contentW is 390, so
     * fieldW = min(80, (390-50)/2=170) = 80.
     */
    private void computeLayout(){phoneW=Math.min(width-16,460);phoneH=Math.min(height-8,300);phoneX=(width-phoneW)/2;phoneY=(height-phoneH)/2;int bz=Math.max(8,Math.min(12,phoneW/40));screenX=phoneX+bz;screenY=phoneY+bz;screenW=phoneW-bz*2;screenH=phoneH-bz*2;int header=screenH<260?40:48;contentTop=screenY+header;contentBottom=screenY+screenH-30;contentX=screenX+24;contentW=screenW-48;fieldW=Math.max(54,Math.min(80,(contentW-50)/2));fieldH=24;fieldsY=contentTop+34;int cx=screenX+screenW/2;dayRect=new Rect(cx-fieldW-14,fieldsY,fieldW,fieldH);monthRect=new Rect(cx+14,fieldsY,fieldW,fieldH);int by=contentBottom-22;cancelRect=new Rect(contentX,by,120,20);saveRect=new Rect(contentX+contentW-120,by,120,20);}
    @Override public void extractBackground(GuiGraphicsExtractor g,int mx,int my,float pt){}
    /**
     * The scissor also clips the edit boxes drawn by super, so disableScissor has to come after
     * that call.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){g.fill(0,0,width,height,0xB4000000);drawPhoneFrame(g);g.enableScissor(screenX,screenY,screenX+screenW,screenY+screenH);text(g,"Cumpleanos",screenX+16,screenY+18,0xFFFFFFFF,true);text(g,"Dia y mes (sin anio)",screenX+16,screenY+32,0xFF64748B,false);g.fill(screenX+16,contentTop-8,screenX+screenW-16,contentTop-7,0x33FFFFFF);drawField(g,dayRect,"Dia",mx,my);drawField(g,monthRect,"Mes",mx,my);String slash="/";int tw=font.width(slash);text(g,slash,screenX+screenW/2-tw/2,fieldsY+8,0xFF94A3B8,true);if(!error.isEmpty())text(g,error,contentX,fieldsY+fieldH+8,0xFFF87171,false);drawButton(g,cancelRect,"Cancelar",false,mx,my);drawButton(g,saveRect,"Guardar",true,mx,my);super.extractRenderState(g,mx,my,pt);g.disableScissor();}
    private void drawPhoneFrame(GuiGraphicsExtractor g){int r=Math.max(20,Math.min(32,phoneW/16));UiDraw.softShadow(g,phoneX,phoneY,phoneW,phoneH,r);UiDraw.roundedRect(g,phoneX,phoneY,phoneW,phoneH,r,0xFF05070B);UiDraw.roundedRect(g,phoneX+3,phoneY+3,phoneW-6,phoneH-6,r-3,0xFF141B27);UiDraw.roundedGradient(g,screenX,screenY,screenW,screenH,Math.max(16,r-7),0xFF0A101C,0xFF101C30);UiDraw.outline(g,phoneX,phoneY,phoneW,phoneH,r,0x26FFFFFF);}
    private void drawField(GuiGraphicsExtractor g,Rect r,String label,int mx,int my){boolean h=inside(r.x,r.y,r.w,r.h,mx,my);text(g,label,r.x,r.y-11,0xFF94A3B8,false);UiDraw.box(g,r.x,r.y,r.w,r.h,7,0xFF0B1422,h?0x66FFFFFF:0x33FFFFFF);}
    private void drawButton(GuiGraphicsExtractor g,Rect r,String label,boolean primary,int mx,int my){boolean h=inside(r.x,r.y,r.w,r.h,mx,my);int fill=primary?(h?0xFF1D4F8A:0xFF17365A):(h?0x55FFFFFF:0x33FFFFFF),stroke=h?0x66FFFFFF:0x22FFFFFF;UiDraw.box(g,r.x,r.y,r.w,r.h,7,fill,stroke);String s=fit(label,r.w-6);int tw=font.width(s);text(g,s,r.x+(r.w-tw)/2,r.y+6,0xFFFFFFFF,true);}
    /**
     * Only the left button (0) is checked against the buttons, and save is tested before cancel.
     */
    @Override public boolean mouseClicked(MouseButtonEvent event,boolean dbl){if(event.button()==0){if(click(saveRect,event.x(),event.y())){save();return true;}if(click(cancelRect,event.x(),event.y())){cancel();return true;}}return super.mouseClicked(event,dbl);}
    /**
     * Escape is handled here before super, so it cancels through this screen instead of only
     * closing it.
     */
    @Override public boolean keyPressed(KeyEvent event){if(event.key()==GLFW.GLFW_KEY_ESCAPE){cancel();return true;}if(event.key()==GLFW.GLFW_KEY_ENTER||event.key()==GLFW.GLFW_KEY_KP_ENTER){save();return true;}return super.keyPressed(event);}
    /**
     * Empty or non-numeric fields fail parseInt, and the day (1-31) and month (1-12) are checked
     * separately. For example, 5 and 7 become "05/07", whose 8-character Base64 fits in one
     * 200-character chunk, so one editdata command is sent. Without a player connection the method
     * returns and the screen stays open.
     */
    private void save(){String ds=dayBox==null?"":dayBox.getValue().trim(),ms=monthBox==null?"":monthBox.getValue().trim();int d,m;try{d=Integer.parseInt(ds);m=Integer.parseInt(ms);}catch(NumberFormatException e){error="Escribe dia y mes con numeros.";return;}if(d<1||d>31||m<1||m>12){error="Dia 1-31 y mes 1-12.";return;}Minecraft mc=Minecraft.getInstance();if(mc.player==null||mc.player.connection==null)return;String value=String.format(Locale.ROOT,"%02d/%02d",d,m);String b64=Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));mc.player.connection.sendCommand("phone editbegin birthday");for(int i=0;i<b64.length();i+=200){int e=Math.min(b64.length(),i+200);mc.player.connection.sendCommand("phone editdata "+b64.substring(i,e));}mc.player.connection.sendCommand("phone editfinish");onClose();}
    /**
     * The screen is closed before "phone profile" is sent.
     */
    private void cancel(){Minecraft mc=Minecraft.getInstance();onClose();if(mc.player!=null&&mc.player.connection!=null)mc.player.connection.sendCommand("phone profile");}
    @Override public boolean isPauseScreen(){return false;}
    private boolean click(Rect r,double x,double y){return r!=null&&inside(r.x,r.y,r.w,r.h,x,y);}
    /**
     * Edges count as inside, since both comparisons are inclusive.
     */
    private boolean inside(int x,int y,int w,int h,double mx,double my){return mx>=x&&mx<=x+w&&my>=y&&my<=y+h;}
    /**
     * Returns empty when max is 6 or less. Longer text is cut to max-4 pixels (at least 4) and
     * ".." is added; 120-wide buttons allow 114 px.
     */
    private String fit(String s,int max){if(s==null)return"";if(max<=6)return"";if(font.width(s)<=max)return s;return font.plainSubstrByWidth(s,Math.max(4,max-4))+"..";}
    private void text(GuiGraphicsExtractor g,String s,int x,int y,int color,boolean bold){MutableComponent component=Component.literal(s);if(bold)component=component.withStyle(ChatFormatting.BOLD);g.text(this.font,component,x,y,color);}
    private record Rect(int x,int y,int w,int h){}
}
