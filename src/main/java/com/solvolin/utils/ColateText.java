/*
 * Reports whether a text contains any word from a built-in comma-separated list by searching the
 * text's bytes for each word's bytes. The word bytes are built once, on first use, into a static
 * array that all instances share.
 */
package com.solvolin.utils;

//屏蔽词检测
public class ColateText {
	
	private String textStr = "";
	private static byte[][] wordsStaticArray = null;
	
	private static final String wordStr="爱液横流,办本科,办理本科,办理各种,办理票据,办理文凭,办理真实,办理证书,办理资格,办文凭,办\u6014,办证,操了嫂,操嫂子,插屁屁,成人电,成人卡通,成人聊,成人片,成人视,成人图,成人文,成人小,出售发票,出售军,催眠水,催情粉,催情药,催情藥,大鸡巴,大雞巴,大奶子,大肉棒,代办发票,代办各,代理发票,代理票据,代孕,东京热,東京熱,洞小口紧,法车仑,法伦功,法轮,法轮佛,精子射在,就爱插,就要色,乱奸,亂倫,罗斯小姐,裸聊网,裸舞视,迷幻型,迷幻药,迷幻藥,迷昏口,迷昏药,迷昏藥,迷魂香,迷魂药,迷魂藥,迷奸药,迷情水,迷情药,谜奸药,蜜穴,嫩穴,嫩阴,女被人家搞,嫖鸡,枪销售,切听器,窃听器,情聊天室,群奸暴,乳交,售火药,售假币,售猎枪,售枪支,售手枪,售子弹,我搞台独,小穴,校骚乱,陰唇,陰道,陰戶,淫水,淫穴,与狗性,中共黑,着护士的胸,自慰用,做爱小";
	
	public ColateText(String textStr) {
		this.textStr = textStr;
	}
	
	public static void initArrays(){
		String[] words = wordStr.split(",");
		byte[][] allWordsArray = new byte[words.length][];
		int n = 0;
		
		for (int i = 0; i < words.length; i++) {
			if (words[i].length() == 0) {
				continue;
			} else {
				// Uses the default charset, the same one selectWord uses for the text, so both
				// byte forms compare alike.
				byte[] bTmp = words[i].getBytes();
				allWordsArray[n++] = bTmp;
			}
		}

		// Copies into an array of exact size, so no null slots are left by skipped empty entries.
		wordsStaticArray = new byte[n][];
		for (int i = 0; i < n; i++) {
			wordsStaticArray[i] = allWordsArray[i];
		}

	}

	public boolean selectWord() {
		boolean bIsContain = false;

		if (wordsStaticArray == null) {
			initArrays();
		}

		byte[] textBytes = this.textStr.getBytes();

		for (byte[] bTmp : wordsStaticArray) {
			// The bound keeps i+j inside the text: a 4-byte text and a 6-byte word give 4-6+1 =
			// -1, so the body never runs.
			for (int i = 0; i < textBytes.length - bTmp.length + 1; i++) {
				if (textBytes[i] == bTmp[0]) {
					for (int j = 0; j < bTmp.length; j++) {
						if (textBytes[i + j] == bTmp[j]) {
							if (j == bTmp.length - 1) {
								return true;
							}
						} else {
							break;
						}
					}
				}
			}
		}

		return bIsContain;
	}

}
