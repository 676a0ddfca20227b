/*
 * Maps a numeric state id to the screen that handles it and passes the id on to that screen. Many
 * ids share one screen, so each screen's updateState decides what the id means inside it.
 * setActive resets to a new splash screen with state 0, and show then replaces the inherited
 * screen field with the instance returned by the chosen class's getInstance.
 */
package com.valbeVex.control;

import unnamed.ContactSearchScreen;
import unnamed.LocationMapScreen;
import unnamed.LocationScreen;
import unnamed.MainScreen;
import unnamed.MapScreen;
import unnamed.NavigationScreen;
import unnamed.NavigationScreen2;
import unnamed.PlaceSearchScreen;
import unnamed.CategorySearchScreen;
import unnamed.RouteOptionsScreen;
import unnamed.ScreenHandler;
import unnamed.SmsScreen;
import unnamed.SplashScreen;

public class StateManager extends ScreenHandler {

  public final void setActive(boolean v) {
   // Either start (plain, or by a push message) begins at a new splash screen and state 0.
	this.screen = new SplashScreen();
	this.state = 0;
  }

  /**
   * For example show(149) sets state 149 and picks MainScreen, while show(5), which no case lists,
   * takes the default branch: state becomes 5 but the previous screen stays and receives
   * updateState(5).
   */
  public final void show(int id) {
    // Logs every requested id, including ones no case handles.
    System.out.println("state = "+id);
	// Stored before the switch, so the field holds the new id even when the default branch leaves
	// the screen unchanged.
	this.state = id;
    switch (id) {
     case 0:
     case 1:
     case 83:
     case 85:
     case 100:
     case 101:
     case 129:
     case 149:
     case 176:
    	this.screen = MainScreen.getInstance();
	    break; 
     case 2:
     case 6:
     case 7:
     case 11:
     case 12:
     case 68:
     case 69:
     case 70:
     case 71:
     case 72:
     case 73:
     case 75:
     case 76:
     case 77:
     case 78:
     case 80:
     case 81:
     case 82:
     case 87:
     case 94:
     case 103:
     case 106:
     case 107:
     case 108:
     case 117:
     case 118:
     case 128:
     case 130:
     case 138:
     case 144:
     case 153:
     case 173:
     case 174:
     case 178:
     case 179:
     case 180:
     case 181:
     case 182:
     case 196:
     case 197:
     case 198:
     case 199:
     case 200:
     case 201:
     case 202:
     case 207:
     case 208:
     case 209:
     case 210:
     case 213:
     case 214:
     case 215:
     case 216:
     case 218:
     case 219:
     case 221:
     case 222:
     case 223:
     case 224:
     case 235:
     case 236:
    	 this.screen = LocationScreen.getInstance();
    	 break;	
     case 8:
     case 32:
     case 33:
     case 58:
     case 63:
     case 66:
     case 67:
     case 79:
     case 86:
     case 92:
     case 96:
     case 104:
     case 113:
     case 116:
     case 121:
     case 126:
     case 132:
     case 155:
     case 157:
     case 158:
     case 159:
     case 160:
     case 170:
     case 172:
     case 192:
    	 // MapScreen is the only screen whose getInstance receives an argument: the screen that
    	 // was current before this call.
    	 this.screen = MapScreen.getInstance(this.screen);
    	 break;	
     case 13:
     case 25:
     case 40:
     case 91:
     case 95:
     case 99:
     case 114:
     case 119:
     case 127:
     case 134:
     case 135:
     case 154:
     case 175:
    	 this.screen = LocationMapScreen.getInstance();
    	 break;	
     case 19:
     case 23:
     case 31:
     case 44:
     case 46:
     case 47:
     case 48:
     case 50:
     case 55:
     case 56:
     case 57:
     case 88:
     case 89:
     case 123:
     case 124:
     case 125:
     case 161:
     case 164:
     case 165:
     case 166:
     case 167:
     case 168:
     case 169:
     case 204:
     case 228:
     case 230:
     case 231:
     case 232:
    	 this.screen = CategorySearchScreen.getInstance();
    	 break;	
     case 20:
     case 74:
     case 102:
     case 111:
     case 112:
     case 115:
     case 120:
     case 131:
     case 151:
     case 156:
     case 163:
     case 203:
     case 225:
     case 226:
     case 227:
     case 229:
     case 233:
     case 234:
     case 237:
    	 this.screen = PlaceSearchScreen.getInstance();
    	 break;	
     case 29:
     case 30:
     case 195:
    	 this.screen = NavigationScreen2.getInstance();
    	 break;	 
     case 34:
     case 35:
     case 150:
     case 186:
    	 this.screen = SmsScreen.getInstance();
    	 break;	
     case 36:
    	 this.screen = ContactSearchScreen.getInstance();
    	 break;	
     case 54:
     case 139:
     case 143:
     case 145:
     case 146:
     case 162:
     case 183:
     case 184:
     case 185:
     case 187:
     case 189:
     case 190:
     case 191:
     case 205:
     case 206:
     case 211:
     case 212:
     case 217:
     case 220:
    	 this.screen = NavigationScreen.getInstance();
    	 break;	
     case 193:
     case 194:
    	 this.screen = RouteOptionsScreen.getInstance();
    	 break;
     // An unlisted id keeps the current screen; after setActive that is at least the splash
     // screen, whose updateState ignores the id.
     default:
    	 break;
     }
     // Runs for every id, so the chosen screen learns the state whether or not the screen changed.
     this.screen.updateState(this.state);
  }
  
}
