import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.synorex.midp.BitmapFont;

public final class MissionsCanvas extends Canvas implements Runnable {

	private int screenWidth ;
	
	private int screenHeight ;
	
	private int canvasWidth ;
	
	private int canvasHeight ;
	
	private int panelWidth ;
	
	private int offsetX ;
	
	private String currentText ;

	private static Random random ;

	private long elapsedTime ;
	
	private long elapsedTime2 ;
	
	private int frameCounter2;
	
	private static String recordKey = "re2d2";

	private static String languageKey = "lang";
	
	private String[] texts;
	
	public byte difficulty2 = 2;
	
	private boolean musicOn2 = true;
	
	private boolean paused ;
	
	private byte coinCount;
	
	private byte lastDirection ;
	
	private boolean firstRun = true;

	private long lastSaveTime ;
	
	private byte[] buffer = new byte[13];
	
	private Image backdropImage ;
	
	private Image[] sprites ;

	private Image[] spriteImages ;
	
	private Image titleImage ;
	
	private Image frameImage ;
	
	private Image cursorImage ;
	
	private Image logoImage ;
	
	private Image buttonImage ;
	
	private Image backImage ;
	
	private Image titleImage2 ;
	
	private byte screenState ;
	
	private byte pendingScreen ;
	
	private boolean battleMode ;
	
	private boolean bossActive ;
	
	private byte inputFlags ;
	
	private int actionType ;
	
	private int direction = -1;
	
	private int selectedIndex = 2;
	
	private int cursorX ;
	
	private int cursorY ;
	
	private int energyMax = 10;
	
	private boolean actionUsed ;
	
	private int energy2 ;
	
	private boolean flashPending ;
	
	private int cursorDirection = 0;
	
	private byte animIndex = 0;
	
	private byte[] costs = {8, 2, 30, 12};
	
	private int animFrame ;
	
	private int attackType ;
	
	private int baseLevel;
	
	private byte countdown = 5;
	
	private int autoMode;
	
	private byte ammo;
	
	private byte coins ;
	
	private byte ammo2 ;
	
	private byte bombCount ;
	
	private int cashTotal ;
	
	private byte rank ;
	
	private byte flagBits ;
	
	private byte difficulty ;
	
	private boolean fading ;
	
	private boolean[] itemUnlocked ;
	
	private byte currentLevel ;
	
	private byte lastLevel ;
	
	private long timeLeft ;
	
	private int levelFlags ;
	
	private int pageCount ;
	
	private int listOffset ;
	
	private byte bonusTimer ;
	
	private byte hintCount ;
	
	private byte cooldown ;
	
	private boolean bonusUsed ;
	
	private boolean bossAlive ;
	
	private byte cursorLevel;
	
	private int frameSkip = 0;
	
	private int dialogX ;
	
	private int dialogY ;

	private static int debugLevel ;
	
	private int nextState ;
	
	private byte[] channelVolumes = new byte[3];
	
	private byte[] levelFlags2 ;
	
	private byte completionPercent ;
	
	private static BitmapFont fontUtil;

	private static int fontId ;

	private static int textHeight ;
	
	private String[] labels;
	
	private byte bookOffset ;
	
	private String[] allText ;
	
	private int cooldownTimer ;
	
	private boolean[] levelDone ;
	
	private int cameraX ;
	
	private int cameraY ;
	
	private int pendingKeyAlt ;
	
	private byte ctrlState ;
	
	private int cooldown2 ;
	
	private boolean blinking ;
	
	private boolean bonusB ;
	
	private int ammo3 ;
	
	private int counterB ;
	
	private int counterC ;
	
	private int anchorX ;
	
	private int anchorY ;
	
	private int combo ;

	private static boolean debugMode ;

	private void updateSpeed() {
		byte speed;
		if (difficulty == 8)
			speed = (byte) (costs[attackType] << 1);
		else
			speed =costs[attackType];

		if (hasFlag(512)) {
			byte increaseBy = (byte) (speed - ammo);

			if (cooldown > increaseBy) {
				cooldown -= increaseBy;
				ammo += increaseBy;
			} else if (cooldown > 0){
				ammo += cooldown;
				cooldown = 0;
			} else
				cooldown = 0;

		} else
			ammo = speed;

		if (countdown > 0) {
			countdown--;
		}

		if (coinCount > 0) {
			coinCount--;
		}
	}
	
	private void updateShot()
	{
		if (autoMode != 1)
			if (( actionType==2 || actionType==1 || actionType == 3 || actionType== 4) && ammo>0 ) {

				if (attackType==3){
					if (!actionUsed)
						return;
					int dmg = damageValue();
					int count = 0;
					boolean hit;
					if (energy2 == energyMax) {
						hit = tryAttack(selectedIndex, dmg, true, false);
						count = 10;
					} else {
						hit = tryAttack(selectedIndex, dmg, false, false);
					}

					if (hit) {

						dialogY += 1;

						ammo--;
						actionUsed = false;
						actionType = 0;
						energy2 = 0;
						flashPending=true;
						spawnParticles( cursorX,  cursorY,  10, count);
					}

				}
				if (attackType == 2) {

					actionUsed = false;
					actionType = 0;

				}
			}

	}

	private void loadLevel() {
		try{
			resetEntities();
			for(int i=0;i<levelDone.length;i++){
				levelDone[i]=false;
			}
			cameraX=0;
			clearParticles();
			backdropImage=null;

			GameConfig.pauseAndCollect(20L);

			dialogX=0;

			if (currentLevel==1)
				attackType = baseLevel;
			else 
				attackType = enemyStats[currentLevel][2];

			if (currentLevel==1 && levelFlags2[1]!=3)
				currentLevel=52;

			levelFlags=enemyStats[currentLevel][8];

			int bgIndex=enemyStats[currentLevel][1];
			try{
				backdropImage=Image.createImage("/res/"+currentText+"/bg"+bgIndex+".png");
			}catch(Exception E){}

			if(hasFlag(128)){
				bonusTimer= (byte) enemyStats[currentLevel][3];
				debugLevel=1000;
			}else{ 
				debugLevel=enemyStats[currentLevel][3];
				bonusTimer=0;
			}


			listOffset=enemyStats[currentLevel][4];
			pageCount=enemyStats[currentLevel][5]*130;
			cashTotal=enemyStats[currentLevel][6];
			if(hasFlag(512)){
				cooldown=(byte) enemyStats[currentLevel][7];
				timeLeft=0;
			}else{
				timeLeft =enemyStats[currentLevel][7];
			}
			hintCount=0;
			ammo=0;
			updateSpeed();


			if(hasFlag(4)){
				resetSpawnTimer();
			}

			if(hasFlag(16)){
				for(int i=0;i<5;i++){
					initEntity(i,routeTable[enemyStats[currentLevel][0]][i][0][0],spawnTable[routeTable[enemyStats[currentLevel][0]][i][0][1]][0] , spawnTable[routeTable[enemyStats[currentLevel][0]][i][0][1]][1],	 routeTable[enemyStats[currentLevel][0]][i][0][2],-1);
				}
				updateMoveState();
			}

			if(hasFlag(32)){
				initEntity(2,hasFlag(0x8000)?8:5 , spawnTable[routeTable[enemyStats[currentLevel][0]][2][0][1]][0] , spawnTable[routeTable[enemyStats[currentLevel][0]][2][0][1]][1],	 routeTable[enemyStats[currentLevel][0]][2][0][2],0);
			}	

			if(currentLevel==52)
				currentLevel=1;
			dialogY=0;
			frameSkip = 0;
			cooldownTimer=0;
			autoMode=0;
			bonusUsed=false;
			bossActive=false;
			battleMode=false;
			pendingScreen =0 ;
			ctrlState=0;
			cursorLevel=0;
			fading = false;
			bossAlive = false;
			animIndex = 0;
			selectedIndex = 2;
			animFrame = 2;
			cursorDirection = 0;
			direction = 0;
			actionType = 0;
			cooldown2 = 0;
			blinking = false;
			bonusB = false;
			ammo3 = 0;
			counterB = 0;
			counterC = 0;
			anchorX = 0;
			anchorY = 0;
			combo = 0;

			resetMove();

		}catch(Exception E){}

	}

	private boolean hasFlag(int i) {
		if((levelFlags&i)!=0) return true;
		return false;
	}

	private void computeProgress() {
		byte count = 0;

		for (int i = 1; i < 52; i++) {
			if (levelFlags2[i] == 3) {
				count++;
			}
		}

		completionPercent = (byte) ((count * 100) / 50);
	}

	private byte countCompleted() {
		byte count = 0;

		for (int i = 0; i < levelFlags2.length - 1; i++) {
			if ((levelFlags2[i] == 1 || levelFlags2[i] == 3) && i <= (52 - 2)) {
				count++;
			}
		}

		return count;
	}

	private boolean anyLevelCleared() {

		for (int i = 1; i < 52; i++) {
			if (levelFlags2[i] == 3) {
				return true;
			}
		}
		return false;
	}	

	private void unlockLevel(byte level) {
		levelFlags2[level] = 3;
		lastLevel = level;

		if ((byte) (level + 1) <= 52 - 2) {
			level++;
			levelFlags2[level] = 1;
			currentLevel = level;
		} else 
			currentLevel = 52 - 2;
	}

	private void buildMessage() {
		try {
			String text = labels[57] + " :" + "\n";

			int id2 = -1;

			switch (currentLevel) {
			case 10:
				if ((rank & 0x01) != 0) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					rank |= 0x01;
					id2 = 1;
					nextState = 1;
					baseLevel = 1;
				}
				break;
			case 12:
				if ((rank & 0x08) != 0) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					rank |= 0x08;
					id2 = 105;
					nextState = 12;
				}
				break;
			case 20:
				if ((rank & 0x02) != 0) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					rank |= 0x02;
					id2 = 2;
					nextState = 2;
					baseLevel = 2;
				}
				break;
			case 26:
				if (isFlagSet((byte) (1 << 1))) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					setFlag((byte) (1 << 1));
					id2 = 101;
					nextState = 8;
				}
				break;
			case 30:
				if ((rank & 0x04) != 0) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					rank |= 0x04;
					id2 = 3;
					nextState = 3;
					baseLevel = 3;
				}
				break;
			case 34:
				if (isFlagSet((byte) (1 << 2))) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					setFlag((byte) (1 << 2));
					id2 = 102;
					nextState = 9;
				}
				break;
			case 36:
				if (isFlagSet((byte) (1 << 3))) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					setFlag((byte) (1 << 3));
					id2 = 103;
					nextState = 10;
				}
				break;
			case 40:
				if (isFlagSet((byte) (1 << 0))) {
					ammo2++;
					id2 = 107;
					nextState = 5;
				} else {
					setFlag((byte) (1 << 0));
					id2 = 100;
					nextState = 7;
				}
				break;
			}

			if (id2 >= 100) {
				text += labels[(104 + (id2 - 100))] + "\n\n" + labels[(124 - 3 + (id2 - 100))];
			} else if (id2 != -1) {
				text = text + labels[(88 + id2)] + "\n" + labels[(92 + id2)] + "\n" + labels[(96 + id2)] + "\n\n"+ labels[58] + "\n" + labels[(100 + id2)];
			}

			texts = fontUtil.wrapText(text, 210 - 56, fontId, textHeight);
		} catch (Exception E) {
		}
	}

	private void updateMenuItems() {
		itemUnlocked[0] = true;
		itemUnlocked[1] = (rank & 0x01) != 0;
		itemUnlocked[2] = (rank & 0x02) != 0;
		itemUnlocked[3] = (rank & 0x04) != 0;
		itemUnlocked[4] = coins != 0;
		itemUnlocked[5] = ammo2 != 0;
		itemUnlocked[6] = bombCount != 0;
		itemUnlocked[7] = isFlagSet((byte) (1 << 0));
		itemUnlocked[8] = isFlagSet((byte) (1 << 1));
		itemUnlocked[9] = isFlagSet((byte) (1 << 2));
		itemUnlocked[10] = isFlagSet((byte) (1 << 3));
		itemUnlocked[11] = (rank & 0x10) != 0;
		itemUnlocked[12] = (rank & 0x08) != 0;
		itemUnlocked[13] = isFlagSet((byte) (1 << 4));
	}

	private void applyDamage(int dmg) {
		if (difficulty==2 && !hasFlag(32))
			dmg=dmg-(dmg/3);

		cashTotal -= dmg;
		if(cashTotal <0) cashTotal=0;
		if(cooldownTimer ==0) cooldownTimer =5;
	}

	private void setFlag(byte flag) {
		flagBits |= flag;
	}

	private boolean isFlagSet(byte flag) {
		return (flagBits & flag) != 0;
	}

	private void loadEndImage() {
		try {
			if(backImage==null)
				backImage = Image.createImage("/res/"+currentText+"/end.png");
		} catch (Exception E) {
		}
		texts = fontUtil.wrapText(labels[56], 210-56, fontId, textHeight);
	}

	private final void loadStrings(String[] targetArray, String resourcePath, int start, int count) {
		DataInputStream inStream = null;
		int a = 0;

		try {
			inStream  = new DataInputStream(  getClass().getResourceAsStream("/" + resourcePath));

			// skip the header entry
			for (a = 0; a < 1; a++) {
				inStream.readUTF();
			}

			for (a = 0; a < count*bookOffset  ; a++) {
				inStream.readUTF();
			}

			for (a = 0; a < count; a++) {
				targetArray[a] = inStream.readUTF();
			}
		} 
		catch (Exception e) { } 
		finally {
			if (inStream  != null) {
				try {
					inStream.close();
				} catch (Exception e) { }
			}
		}	
	}

	private void loadAllText() {
		DataInputStream inStream = null;
		allText = new String[1];
		try {
			inStream  = new DataInputStream( getClass().getResourceAsStream("/all"));
			for (int a = 0; a < 1; a++) {
				allText[a] = inStream.readUTF();
				allText[a] = allText[a].toUpperCase();
			}	
		}catch(Exception E){
		}finally{
			if (inStream  != null) {
				try {
					inStream.close();
				} catch (Exception e) { }
			}
		}		
	}	

	private String readBriefText(int index) {
		String text = null;
		DataInputStream inStream = null;

		try {
			inStream  = new DataInputStream( getClass().getResourceAsStream("/brief"));

			// skip the header entry
			for (int i = 0; i < 1; i++) {
				inStream.readUTF();
			}

			for (int i = 0; i < 102*bookOffset; i++) {
				inStream.readUTF();
			}

			for (int i = 0; i < 102 ; i++) {
				if (i == index || i == index+51) {
					text = inStream.readUTF();
				} else {
					inStream.readUTF(); 
				}
				if(screenState==21 && i ==index){
					break;
				}
			}

		} catch(Exception E){

		}finally{
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) { }
			}
		}
		return text;
	}

	private void showBrief(int levelCode) {
		try {
			String briefText = readBriefText(levelCode);

			if (screenState == 37) {
				briefText = (briefText + ("\n\n" + labels[54] + "\n" +
						labels[ (88 + (currentLevel == 1 ? baseLevel : enemyStats[levelCode][2]))] + "\n" +
						labels[ (92 + (currentLevel == 1 ? baseLevel : enemyStats[levelCode][2]))] + "\n\n" +
						labels[58]) + "\n" +
						labels[ (100 + (currentLevel == 1 ? baseLevel : enemyStats[levelCode][2]))]);
			}

			texts =fontUtil.wrapText(briefText, 210 - 56, fontId, textHeight);

		} catch (Exception E) {
		}
	}

	private boolean loadSavedGame() {

		RecordStore rs = null;
		DataInputStream inputStream = null;
		try {
			GameConfig.markBusy(true);
			rs = RecordStore.openRecordStore(recordKey, true);			
			if (rs.getNumRecords() == 0) {
				GameConfig.markBusy(false);
				return false;
			}

			byte[] data = rs.getRecord(1);
			inputStream = new DataInputStream(new ByteArrayInputStream(data));

			bookOffset = inputStream.readByte();
			difficulty2 = inputStream.readByte();
			musicOn2 = inputStream.readBoolean();
			rank = inputStream.readByte();
			flagBits = inputStream.readByte();
			coins = inputStream.readByte();
			bombCount = inputStream.readByte();
			ammo2 = inputStream.readByte();
			lastLevel = inputStream.readByte();
			inputStream.read(levelFlags2);
			inputStream.read(buffer);

			unpackTimestamp();

			if (GameConfig.isCheatsEnabled()) {
				PortingOptions.readState(inputStream);
			}

			GameConfig.markBusy(false);

		} catch (Exception e) {
			GameConfig.markBusy(false);
			return false;
		} finally {
			try {

				if (inputStream != null) {
					inputStream.close();
				}
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e2) { }
		}
		GameConfig.markBusy(false);
		return true;
	}	

	private void saveGame() {
		GameConfig.markBusy(true);
		RecordStore rs = null;
		DataOutputStream outputStream = null;
		try {
			RecordStore.deleteRecordStore(recordKey);

		} catch (Exception e) {
		}
		try {
			rs = RecordStore.openRecordStore(recordKey, true);
			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
			outputStream = new DataOutputStream(byteArrayStream);

			outputStream.writeByte(bookOffset);
			outputStream.writeByte(difficulty2);
			outputStream.writeBoolean(musicOn2);
			outputStream.writeByte(rank);
			outputStream.writeByte(flagBits);
			outputStream.writeByte(coins);
			outputStream.writeByte(bombCount);
			outputStream.writeByte(ammo2);
			outputStream.writeByte(lastLevel);
			outputStream.write(levelFlags2);

			packTimestamp();

			outputStream.write(buffer);

			if (GameConfig.isCheatsEnabled()) {
				PortingOptions.writeState(outputStream);
			}
			byte[] data = byteArrayStream.toByteArray();
			rs.addRecord(data, 0, data.length);

		}catch (Exception e) { 
		} finally {
			if (outputStream !=null ) {
				try {
					outputStream .close();
				} catch(Exception e ) { }
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) { }
			}
		}
		GameConfig.markBusy(false);
	}

	// Writes the save time into the buffer as 13 space-padded characters.
	private void packTimestamp() {
		String paddedTime = "" + lastSaveTime;

		while (paddedTime.length() < 13) {
			paddedTime = " " + paddedTime;
		}
		for (int i = 0; i < 13; i++) {
			buffer[i] = (byte) paddedTime.charAt(i);
		}
	}

	private void unpackTimestamp() {
		String paddedTime = "";

		for (int i = 0; i < 13; i++) {
			paddedTime += (char) buffer[i];
		}

		paddedTime = paddedTime.trim();

		try {
			lastSaveTime = Long.parseLong(paddedTime);
		} catch(NumberFormatException e) {
			lastSaveTime = 0;
		}
	}

	private void resetProgress() {

		rank = 0;
		flagBits = 0;
		coins = 0;
		bombCount= 0;
		ammo2 = 0;
		lastLevel = 0;
		attackType = 0;
		baseLevel = 0;
		clearLevelFlags();
		paused = false;
		saveGame();
		currentLevel = 1;
		channelVolumes[0] = 1;
		channelVolumes[1] = -1;
		channelVolumes[2] = -1;		
	}

	private static void saveInt(int value) {

		RecordStore rs = null;
		try {
			RecordStore.deleteRecordStore(languageKey);
		} catch (Exception e) {
		}

		try {
			rs = RecordStore.openRecordStore(languageKey, true);

			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();	
			DataOutputStream outputStream = new DataOutputStream(byteArrayStream);

			outputStream.writeInt(value);

			byte[] data = byteArrayStream.toByteArray();			
			rs.addRecord(data, 0, data.length);

		}catch (Exception e) { 
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) { }
			}
		}
	}

	private static void drawTextColored(Graphics graphics, String text, int x, int y, int width, int height, int paragraphSpacing, int colorMode) {

		if (colorMode == 0) {
			graphics.setColor(0xffffff);
			BitmapFont.style = colorMode;
		} else  {
			graphics.setColor(0x969696);
			BitmapFont.style = colorMode;
		}

		fontUtil.drawText(graphics, text, x, y, width, height, paragraphSpacing);
	}

	private void drawTextPanel(Graphics graphics, String message, int panelX, int panelY, int panelWidth, int panelHeight, int scrollOffset, int lineSpacing, int sideMargin, int bottomMargin) {

		fontUtil.drawWrappedText(graphics, message, panelX, panelY, panelWidth, panelHeight, scrollOffset, lineSpacing, 20, 0);

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	protected final void keyPressed(int keyCode) {
		cameraY=mapKey(keyCode);
		switch(cameraY ){
		case LEFT:
		case KEY_NUM4:
			inputFlags|=0x01;
			break;
		case RIGHT:
		case KEY_NUM6:
			inputFlags|=0x02;
			break;
		case UP:
		case KEY_NUM2:
			inputFlags|=0x04;
			break;
		case DOWN:
		case KEY_NUM8:
			inputFlags|=0x08;
			break;					
		case FIRE:
		case KEY_NUM5:
			inputFlags|=0x10;
			break;		
		default:
			break;
		}
	}

	private int mapKey(int keyCode) {
		if(GameConfig.getSelectKeyCode() != -1) {
			if(GameConfig.getSelectKeyCode() == keyCode) {
				return KEY_NUM5;
			}
		}
		int gameAction = 0;
		switch(keyCode) { 
		case 0:
		case UP:
		case LEFT:
		case RIGHT:
		case DOWN:
		case FIRE:
			gameAction = keyCode;
			break;
		default:
			try {
				switch(getGameAction(keyCode)) { 
				case UP: gameAction = UP; break; 
				case LEFT: gameAction = LEFT; break; 
				case RIGHT: gameAction = RIGHT; break; 
				case DOWN: gameAction = DOWN; break; 
				case FIRE: gameAction = FIRE; break; 
				}
			} catch (Exception e) {

			}
			break; 
		} 
		if (gameAction == 0) {
			gameAction= keyCode;
		}
		return gameAction;
	}

	protected final void keyReleased(int keyCode) {
		pendingKeyAlt=mapKey(keyCode);
	}

	private boolean needsPause() {
		// a pending request is consumed once
		if (debugMode) {
			debugMode = false;
			return true;
		}
		boolean result = false;
		if (screenState == 6 && cashTotal > 0) {
			result = true;
		}
		return result;
	}

	private int edgeOffset(int side, int pos) {
		if (side != 1) {
			return pos + 4;
		}
		return 0 + offsetX - 4;
	}
}
