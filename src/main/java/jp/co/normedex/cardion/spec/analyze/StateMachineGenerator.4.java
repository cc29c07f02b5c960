package jp.co.normedex.cardion.spec.analyze;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import jp.co.normedex.cardion.spec.model.ElementContainer;
import jp.co.normedex.cardion.spec.model.InitialStateSymbol;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.model.StateDiagram;
import jp.co.normedex.cardion.spec.model.StateSymbol;
import jp.co.normedex.cardion.spec.model.VersionedDiagram;
import jp.co.normedex.cardion.spec.util.StringUtility;

/**
 * 状態遷移クラス
 *
 * 仕様書テキストを元に状態遷移図を作成する
 */


public class StateMachineGenerator {
	/** 構文解析系 */
	// 解析モード
	int parseMode_ = 1;			// 1:通常 2:パラメータ

	ArrayList<KNPResult> 				outputKnpResult_;			// KNP解析出力結果のリスト
	ArrayList<String>					stateFindKeywords_;			// 状態キーワード
	ArrayList<String>					transitionKeywords_;		// 遷移キーワード
	ArrayList<String>					buzzWords_;					// 名詞句バズワード
	HashMap<String, Integer>			entryStateIds_;				// 登録済状態キー

	String								currentHeadlineNo_;			// 現在見ているヘッドラインのNo


	// 状態機械の成果物
	private StateDiagram			resultStateMachine_ = null;	// 一番外側の状態マシンクラス

	/**
	 * ヘッドライン情報
	 */
	class HeadlineInfo {
		String	headline_;		// ヘッドライン文字列
		int		depth_;			// 階層の深さ

		HeadlineInfo() {
			headline_ = "";
			depth_ = 1;
		}

		HeadlineInfo(String headlinestr, int depth) {
			headline_ = headlinestr;
			depth_ = depth;
		}

		String getHeadline() {
			return headline_;
		}

		int getDepth() {
			return depth_;
		}

		@Override
		public String toString() {
			return "Headline[" + headline_ + "] depth[" + depth_ + "]";
		}
	}

	/**
	 * 状態機械クラスを構文解析結果から生成する
	 * @return true:正常 false:エラー
	 */
	private boolean generateStateMachineImpl() {
		Iterator<KNPResult>	resiter = outputKnpResult_.iterator();

			{
			int linecounter;

			// 状態候補語と発見行番号のリスト、遷移キーワード発見行と遷移キーワードのリスト
			HashMap<String, ArrayList<Integer>>	findstatewords = new HashMap<>();
			ArrayList<String>	tmplocatestatewords =  new ArrayList<>();
			HashMap<Integer, ArrayList<String>>	findtranswords = new HashMap<>();

			// 親状態 子状態のリスト
			HashMap<String, ArrayList<String>> hierarcy = new HashMap<>();	// 親子要素リスト

			// 親状態 状態の兄弟要素リスト
			// この兄弟リスト内の状態は親状態の子にしない
			HashMap<String, ArrayList<String>> nohierarcy = new HashMap<>();

			// 直前の行で発見された状態のリスト
			ArrayList<String> prevState = null;
			ArrayList<String> children;

			// 行カウンター
			linecounter = 0;
			while(resiter.hasNext() == true) {
				KNPResult nowlinedata = resiter.next();
				linecounter++;
				String linestr = nowlinedata.getFullSentence();

				// 本行に別名があるかどうか判断
				int pos = linestr.indexOf("別名：");
				if (pos >= 0) {
					// Skips the three-character marker "別名：" and passes the rest of the line with
					// its zero-based line index (linecounter-1), the same index used for
					// findstatewords and findtranswords.
					String flickword = linestr.substring(pos+3);
					entryFlickWord(flickword,linecounter-1);
				}

				// Only a result of 1 lets the line go on to the checks below; any other result
				// sets the parse mode from the text after the headline number and skips the line,
				// so that is the only place parameter mode is ever left.
				switch (isHeadline(linestr, nowlinedata)) {
				case 1:
					if (linestr.equals("パラメータ一覧")) {
						parseMode_ = 2;
						break;
					}
					break;
				default:
					// ヘッドライン番号を除いた文字列でモードを判定して読み飛ばす
					String headno;
					headno = StringUtility.getHeadlineNoPart(linestr);
					// Assumes the headline number part is a prefix of the line, since its length
					// is cut from the front.
					String tmpstr = linestr.substring(headno.length());
					tmpstr = StringUtility.trimWithMultiSpace(tmpstr);
					if (tmpstr.equals("パラメータ一覧") == true) {
						// パラメータ一覧なのでパラメータモードにする
						parseMode_ = 2;
					} else {
						// 通常モードに戻す
						parseMode_ = 1;
					}
					continue;
				}

				if ((linestr.equals("パラメータ一覧") == true)){
					parseMode_ = 2;
				}
				// 図・表のヘッドラインは読み飛ばす
				if (isFigHeadline(linestr) == true) {
					continue;
				}

				// パラメータ候補の扱いはここに
				if (parseMode_ == 2) {
					// Once in parameter mode, every following line goes to parseParameter until a
					// headline line resets the mode in the default branch.
					parseParameter(linestr);
					continue;
				}

				// 意味のあるセンテンスか？
				if (isMeaningSentence(nowlinedata) == false) {
					continue;
				}

				// 今の行に状態語があるか？
				ArrayList<String> statewords = findStateWord(linestr,nowlinedata, hierarcy);

				// 文字列に「この状態」があり、子状態等のキーワードが含まれる場合には、
				// 新しく発見した状態は直前の状態の子となる。
				children = null;
				if (
					(linestr.contains("この状態") == true) ||
					(linestr.contains("その状態") == true)
				   ) {
					if (
						(linestr.contains("様々") == true) ||
						(linestr.contains("さまざま") == true) ||
						(linestr.contains("いくつか") == true) ||
						(linestr.contains("複数") == true) ||
						(linestr.contains("各種") == true)
						) {
						if ((prevState != null) && (prevState.size() > 0)) {
							// The last state of the previous line becomes the parent; brothers
							// also receives that parent itself, so checkHiera never nests the
							// parent under itself.
							children = hierarcy.get(prevState.get(prevState.size()-1));
							if (children == null) {
								children = new ArrayList<String>();
								hierarcy.put(prevState.get(prevState.size()-1), children);
							}

							// prevStateの要素は親状態の兄弟なので、nohierarcyに
							// prevStateを登録しておく
							ArrayList<String> brothers = nohierarcy.get(prevState.get(prevState.size()-1));
							if (brothers == null) {
								brothers = new ArrayList<String>();
								nohierarcy.put(prevState.get(prevState.size()-1), brothers);
							}
							brothers.addAll(prevState);
						}
					}
				}


				// 発見された状態語をリストに登録
				ArrayList<String> effectstate = new ArrayList<>();
				Iterator<String> siter = statewords.iterator();
				while(siter.hasNext() == true) {
					String stateword = siter.next();
					// ただし時や場合などは除外
					if ((stateword.endsWith("場合") == true) ||
						(stateword.endsWith("時") == true)) {
						continue;
					}
					effectstate.add(stateword);
					ArrayList<Integer> setlist = findstatewords.get(stateword);
					if (setlist == null) {
						setlist = new ArrayList<Integer>();
						findstatewords.put(stateword, setlist);
					}
					// Zero-based line index, matching the keys of findtranswords and the argument
					// of getCurrentHeadline.
					setlist.add(linecounter-1);
					// 「この状態」を検出した場合には、発見した状態は前状態の子に登録する
					if (children != null) {
						if (children.contains(stateword) == false) {
							children.add(stateword);
						}
					}
				}

				// この行の状態を前状態とみなす
				// ただし場合や時などを省いた結果なので空になることもある
				prevState = (ArrayList<String>) effectstate.clone();

				// 遷移キーワードを含む文か？
				ArrayList<String> findwords = hasTransKeyword(linestr, nowlinedata);
				if (findwords.size() > 0) {
					findtranswords.put(linecounter-1, findwords);
				}
			}
			// findstateword調査完了
			// 稀だが状態のONのみ OFFのみが出現することへの対処を実施
			// 該当する状態を状態リストにも適宜追加しておく
			ArrayList<String> addstates = new ArrayList<String>();
			// Missing partners are collected in addstates and added after this loop, because
			// putting into findstatewords while iterating its keySet would throw
			// ConcurrentModificationException.
			Iterator<String> fsiter = findstatewords.keySet().iterator();
			while (fsiter.hasNext() == true) {
				String nowstate = fsiter.next();
				int pos;
				pos = nowstate.indexOf("ON");
				// Only a keyword after at least one character counts; "電源ON" (pos 2) gives
				// "電源OFF", while a name starting with ON is ignored.
				if (pos > 0) {
					// ONならOFFがあるか確認
					String newname = nowstate.substring(0, pos) + "OFF";
					if (findstatewords.containsKey(newname) == false) {
						// 存在しないのでリストに追加
						addstates.add(newname);
					}
				}
				pos = nowstate.indexOf("OFF");
				if (pos > 0) {
					// OFFならONがあるか確認
					String newname = nowstate.substring(0, pos) + "ON";
					if (findstatewords.containsKey(newname) == false) {
						// 存在しないのでリストに追加
						addstates.add(newname);
					}
				}
			}
			// ダミーリストを追加
			ArrayList<Integer> dmylist = new ArrayList<Integer>();
			// 追加状態のFINDWORDへの追加実装
			fsiter = addstates.iterator();
			while (fsiter.hasNext() == true) {
				// Every added name shares this one empty list, since no line found them; appending
				// to it would change all of them.
				findstatewords.put(fsiter.next(), dmylist);
			}

			// 状態候補語を状態として登録する
			entryFindState(findstatewords.keySet(), hierarcy);
			// 親子階層の確認メソッド呼び出し
			checkHiera(hierarcy, nohierarcy);
			// 遷移キーワード発見行すべてを探索し、遷移を実体化する
			Iterator<Integer> titer = findtranswords.keySet().iterator();
			// HashMap order, so transition lines are not handled in line order; currentHeadlineNo_
			// is set for each line just before parseTransition.
			while (titer.hasNext() == true) {
				Integer findline = titer.next();
				ArrayList<String> findwords = findtranswords.get(findline);

				HeadlineInfo nowheadline = getCurrentHeadline(findline);
				// ヘッドラインがまだ無い行では空文字をセットする
				if (nowheadline == null) {
					currentHeadlineNo_ = "";
				} else {
					currentHeadlineNo_ = StringUtility.getHeadlineNoPart(nowheadline.getHeadline());
				}
				parseTransition(findline, findwords);
			}

			// ステートのマージ、ネスト化を行う
			mergeState();

			// 状態図に対して初期状態シンボル開始状態遷移を作っていく
			HashMap<ElementContainer, InitialStateSymbol> inisymbols = new HashMap<ElementContainer, InitialStateSymbol>();
			Iterator<String> siter = entryStateIds_.keySet().iterator();
			while(siter.hasNext() == true) {
				String nowname = siter.next();
				// Every OFF state gets a trigger-less transition from an initial symbol; one
				// initial symbol is made per container and reused for the other OFF states in it.
				if (nowname.endsWith("OFF") || nowname.endsWith("OFF状態")) {
					Integer nowid = entryStateIds_.get(nowname);
					// Assumes every registered id resolves to a StateSymbol in
					// resultStateMachine_.
					StateSymbol nowsym = (StateSymbol)resultStateMachine_.getElementByElementID(nowid);

					// 初期状態シンボルを置く
					ElementContainer symowner = nowsym.getContainer();
					InitialStateSymbol inisym = null;
					// 既存のセットに存在するならそれを使う
					if (inisymbols.keySet().contains(symowner) == false) {
						inisym = addInitialStateSymbol(symowner);
						inisymbols.put(symowner, inisym);
					} else {
						inisym = inisymbols.get(symowner);
					}

					// 初期状態から状態への遷移を作る 初期状態遷移線でトリガーなし
					addTransition("", "", "", inisym.getElementID(),nowsym.getElementID());
				}
			}


			return true;
		}
	}

	/**
	 * 階層構造の妥当性を確認する処理
	 *
	 * @param hiera 作成済階層リスト
	 * @param brothers 作成済兄弟リスト
	 */
	private void checkHiera(HashMap<String, ArrayList<String>> hiera, HashMap<String, ArrayList<String>> brothers) {
		// メインとなる状態(子リストが空の親状態)
		String parentname = null;

		// Takes the first parent, in hash order, whose child list is empty; a parent with an empty
		// list got its brother list at the same time in generateStateMachineImpl, so allbrother is
		// expected to be found.
		Iterator<String> piter = hiera.keySet().iterator();
		while(piter.hasNext() == true) {
			String nowpname = piter.next();
			ArrayList<String> children = hiera.get(nowpname);
			if (children.size() == 0) {
				parentname = nowpname;
				break;
			}
		}

		// ひとつも発見されなかった
		if (parentname ==null) {
			return;
		}
		ArrayList<String> allbrother = brothers.get(parentname);

		// 親が登録されていない場合には「状態」付きで探す
		Integer parentid = entryStateIds_.get(parentname);
		if (parentid == null) {
			parentname += "状態";
			parentid = entryStateIds_.get(parentname);
		}

		// 親に登録する
		if ((resultStateMachine_ == null) ||
			(parentid == null)) {
			return;
		}
		StateSymbol parentsym = (StateSymbol)resultStateMachine_.getElementByElementID(parentid);
		if (parentsym == null) {
			return;
		}

		// 後は兄弟でないものを親の子にする
		Iterator<String> siter = entryStateIds_.keySet().iterator();
		while (siter.hasNext() == true) {
			String nowname = siter.next();
			// ONやOFFを含む状態は対象外
			if ((nowname.contains("ON") == true) ||
				(nowname.contains("OFF") == true)) {
				continue;
			}

			String nowsubname = nowname;	// "状態"とありなし比較用
			if (nowname.endsWith("状態") == true) {
				// replace removes every "状態", not only the suffix: "状態A状態" becomes "A".
				nowsubname = nowname.replace("状態", "");		// 状態付きの時用
			} else {
				nowsubname = nowname + "状態";					// 状態なしの時用
			}

			if ((allbrother.contains(nowname) == false) &&		// 自分自身
				(allbrother.contains(nowsubname) == false)) {	// 状態付きの場合用
				Integer nowid = entryStateIds_.get(nowname);
				if (nowid == null) {
					nowid = entryStateIds_.get(nowsubname);
				}
				if (nowid == null) {
					continue;
				}
				StateSymbol nowsym = (StateSymbol)resultStateMachine_.getElementByElementID(nowid);
				if (nowsym == null) {
					continue;
				}
				// Only states still directly in the top-level diagram are moved; states already
				// nested elsewhere stay where they are.
				if (nowsym.getContainer() instanceof VersionedDiagram) {
					nowsym.changeContainer(parentsym, null);
					// ネスト時に更新
					nowsym.setIsRealContainer(false);
				}
			}
		}
	}

	/**
	 * ステートのマージおよびネストを行う
	 */
	private void mergeState() {
	}

	/**
	 * 指定された行が図のヘッドラインか判定する
	 * @param targetstr ヘッドライン文字列の候補
	 * @return true:ヘッドライン false:それ以外
	 */
	private boolean isFigHeadline(String targetstr) {
		int	alnumlen;
		char	nowc;
		int		nowcode;
		if ((targetstr == null) || (targetstr.length() == 0)) {
			return false;
		}
		// <表・図>
		if ((targetstr.startsWith("表") == false) &&
			(targetstr.startsWith("図") == false)) {
			return false;
		}
		// After the leading 表 or 図, at least one digit, '.' or '_' must follow: "図 3.1 構成" is a
		// figure headline, "表示" is not.
		targetstr = StringUtility.trimWithMultiSpace(targetstr.substring(1));

		// 先頭が数字か.か_で始まっている
		alnumlen = 0;
		int len = targetstr.length();
		for(int i = 0; i < len; i++) {
			nowc = targetstr.charAt(i);
			nowcode = targetstr.codePointAt(i);
			// Character.isDigit also accepts full-width digits such as "３".
			if (Character.isDigit(nowcode) == false) {
				if ((nowc != '.') && (nowc != '_')) {
					break;
				}
			}
			alnumlen++;
		}
		if (alnumlen > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 指定された行とフレーズを調べて状態作成候補語を返す
	 * @param linestr 文字列
	 * @param linedata KNPResult
	 * @param hierarcy 親子Map
	 * @return 状態語リスト 空のときは空リスト
	 */
	private ArrayList<String> findStateWord(String linestr, KNPResult linedata, HashMap<String, ArrayList<String>> hiera) {
		String parentname = null;

		ArrayList<String> result = new ArrayList<String>();
		ArrayList<KNPParts> partslist = linedata.getParts();
		Iterator<KNPParts> piter = partslist.iterator();
		int nowpos = 0;
		while(piter.hasNext() == true) {
			KNPParts nowparts = piter.next();
			String partsword = nowparts.getWord();
			// 状態キーを含むか？
			Iterator<String> keyiter = stateFindKeywords_.iterator();
			// 自分のインデックスと係り先のインデックスを用意
			int keyindex = nowparts.getMyIndex();
			int keyindex2 = nowparts.getKakariIndex();
			boolean findflag = false;
			while(keyiter.hasNext() == true) {
				String nowkey = keyiter.next();
				if (partsword.contains(nowkey) == false) {
					continue;
				}
				// キーワードの直後に名詞が続く場合は状態名候補から無視する
				if (isNounPartsWord(nowparts,nowkey,(piter.hasNext() == true) ? partslist.get(nowpos+1) : null) == true) {
					continue;
				}
				// ONかOFFか
				boolean isonoff = false;
				if ((nowkey.equals("ON") == true) ||
					(nowkey.equals("OFF") == true)) {
					isonoff = true;
				}
				// 状態候補語の物理名を取得、作成する
				String findstate = null;
				int lastpos = -1;
				// 場合・時のときは後続のパーツから状態名を取得する
				if (nowkey.equals("場合") == true) {
					findstate = getStateFromBaai(nowpos+1, partslist);
					lastpos = nowpos;
				} else if (nowkey.equals("時") == true) {
					findstate = getStateFromToki(nowpos+1, partslist);
					lastpos = nowpos;
				} else {
					StringBuilder builder = new StringBuilder();
					// ONOFFのときには、その文字までを利用する。
					if (isonoff == true) {
						int oopos;
						oopos = partsword.indexOf("ON");
						if (oopos >= 0) {
							// Keeps the text up to and including the keyword: "電源ONにする" gives
							// "電源ON".
							oopos += 2;
						} else {
							oopos = partsword.indexOf("OFF");
							if (oopos >= 0) {
								oopos += 3;
							}
						}
						if (oopos > 0) {
							builder.append(partsword.substring(0, oopos));
						}
					} else {
						builder.append(partsword);
					}

					// 直前の名詞をつなげる
					lastpos = -1;
					// Walks back over the nouns directly before the keyword part, prepending them;
					// a 連体化 part adds its noun and stops, any other part stops with lastpos after
					// it. If only nouns precede, lastpos stays -1 and no case nouns are added.
					for(int i = nowpos-1; i >= 0; i--) {
						KNPParts prevpart = partslist.get(i);
						// 名詞は接頭語として利用する
						if (prevpart.getType().contains("名詞") == true) {
							builder.insert(0, prevpart.getWord());
							continue;
						}
						if (prevpart.getType().equals("連体化") == true) {
							builder.insert(0, getNounPart(prevpart));
							lastpos = i;
							break;
						}
						lastpos = i + 1;
						break;
					}

					findstate = builder.toString();
				}

				// 係り先がキーワードのパーツである格の名詞を補う
				if (lastpos >= 0) {
					StringBuilder builder = new StringBuilder();
					// Uses only parts before lastpos whose head is the keyword part or its head;
					// ガ格 and ヲ格 (ON/OFF only) go in front, ニ格 goes after.
					for(int i = 0; i < lastpos; i++) {
						KNPParts prevpart = partslist.get(i);
						// ONOFFの場合、ガ格の名詞を用いる
						if ((isonoff == true) && prevpart.getType().equals("ガ格")) {
							if ((prevpart.getKakariIndex() == keyindex) ||
								(prevpart.getKakariIndex() == keyindex2)) {
								builder.insert(0, getNounPart(prevpart));
							}
						}
						// ONOFFの場合、ヲ格の名詞を用いる
						if ((isonoff == true) && prevpart.getType().equals("ヲ格")) {
							if ((prevpart.getKakariIndex() == keyindex) ||
								(prevpart.getKakariIndex() == keyindex2)) {
								builder.insert(0, getNounPart(prevpart));
							}
						}
						// すべての場合でニ格の名詞は用いる
						if (prevpart.getType().equals("ニ格") == true) {
							if ((prevpart.getKakariIndex() == keyindex) ||
								(prevpart.getKakariIndex() == keyindex2)) {
								builder.append(getNounPart(prevpart));
							}
						}
					}
					findstate = builder.toString() + findstate;
				}

				// 文字列整形 符号以降をけす
				int blen = findstate.length();
				findstate = cutSignChars(findstate);
				// 符号文字列が消えてて長さが異なるなら発見されなかったとみなす
				if ((findstate != null) &&
					(findstate.length() < blen)) {
					findstate = null;
				}
				// BUZZWORDは候補名から排除
				if (containBuzzWord(findstate) == true) {
					findstate = null;
				}

				if (findstate != null) {
					// ON・OFF以外はキーワード以降を除去
					if (!isonoff) {
						// For other keywords the name ends before the keyword; ON/OFF names keep
						// it.
						int keypos = findstate.indexOf(nowkey);
						if (keypos >= 0) {
							findstate = findstate.substring(0, keypos);
						}
					}
					// 英数字のみなら状態名としない
					if (StringUtility.isAllAscii(findstate) == true) {
						findstate = "";
					}

					if (findstate.length() > 0) {
						result.add(findstate);
						findflag = true;
						if ((partsword.contains("において") == false) &&
							(partsword.contains("にて") == false) &&
							(partsword.contains("であり") == true)) {
						}
					}
				}
			}	// キーワードループここまで
			// キーワードで見つからなかった場合
			if (findflag == false) {
				// 格が遷移キーワードにつながっているなら状態候補語として扱う
				String nowtype = nowparts.getType();
				if ((nowtype.equals("ヲ格") == true) ||
					(nowtype.equals("ニ格") == true)) {
					// Only a positive head index is looked up, and it is used as a position in
					// partslist.
					if (keyindex2 > 0) {
						// 係り先の語に遷移キーワードが含まれるか調べる
						KNPParts kakaripart = partslist.get(keyindex2);
						String kakariword = kakaripart.getWord();

						Iterator<String> titer = transitionKeywords_.iterator();
						while (titer.hasNext() == true) {
							String nowtkey = titer.next();
							if (kakariword.contains(nowtkey) == true) {
								// 格部分に含まれているものをとりだす
								String findstate = getNounPart(nowparts);
								int blen = findstate.length();
								findstate = cutSignChars(findstate);
								if ((findstate != null) && (findstate.length() == blen)) {
									// BUZZWORDは候補名から排除
									if (containBuzzWord(findstate) == false) {
										// 発見したものを状態語として登録
										result.add(findstate);
									}
								}
							}
						}
					}
				}
			}

			nowpos++;
		}

		// 状態階層処理
		if (parentname != null) {
			ArrayList<String> children = hiera.get(parentname);
			if (children == null) {
				children = new ArrayList<String>();
				hiera.put(parentname, children);
			}
			Iterator<String> riter = result.iterator();

			while(riter.hasNext() == true) {
				String nowname = riter.next();
				if (nowname.equals(parentname) == false) {
					children.add(nowname);
				}
			}
		}


		return result;
	}

	/**
	 * 指定文字列がバズワードを含んでいるかどうか判別する
	 * @param basestr 文字列
	 * @return true:バズワードを含んでいる false:含んでいない
	 */
	private boolean containBuzzWord(String basestr) {
		if ((basestr == null) || (basestr.length() == 0)) {
			return false;
		}

		Iterator<String> biter = buzzWords_.iterator();
		while (biter.hasNext() == true) {
			String nowbuzzword = biter.next();
			if (basestr.contains(nowbuzzword) == true) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 指定されたPartsから名詞部を取得する(後尾から名詞・記号→それ以外なら終わり)
	 * @param targetparts パーツ
	 * @return 整形した名詞部結合文字列
	 */
	private String getNounPart(KNPParts targetparts) {
		StringBuilder builder = new StringBuilder();

		int size = targetparts.getWordParts().size();
		ListIterator<String> witer = targetparts.getWordParts().listIterator(size);
		ListIterator<String> titer = targetparts.getWordPartTypes().listIterator(size);
		ListIterator<String> dtiter = targetparts.getWordPartDetailTypes().listIterator(size);
		boolean hasJiritu = false;

		// Walks from the last morpheme: morphemes before the first noun are skipped, then nouns
		// and non-punctuation symbols are prepended until a non-noun follows. Parts [電源, が] give
		// "電源".
		while(witer.hasPrevious() == true) {
			String noww = witer.previous();
			String nowt = titer.previous();
			String nowdt = dtiter.previous();
			if (nowt.equals("名詞") == true) {
				// 全角スペースはアウト
				if (noww.equals("　") != true) {
					builder.insert(0, noww);
					if (nowdt.equals("非自立") == false) {
						hasJiritu = true;
					}
				}
			}
			if (nowt.equals("記号") == true) {
				if (isPeriodOrComma(noww) == false) {
					builder.insert(0, noww);
				}
			}
			// 名詞でないなら抜ける
			if ((nowt.equals("名詞") != true) &&
				(builder.length() > 0)) {
				break;
			}
		}

		// 自立語を含まない場合は空文字を返す
		if (hasJiritu == false) {
			return "";
		}

		return builder.toString();
	}

	/**
	 * 指定された文字が符号ならtrue
	 * @param targetc
	 * @return true:符号 false:それ以外
	 */
	private boolean isSignChar(char targetc) {
		// Same characters as the list in cutSignChars; keep the two in step.
		if ((targetc == '(') ||
				(targetc == ')') ||
				(targetc == '[') ||
				(targetc == ']') ||
				(targetc == '（') ||
				(targetc == '）') ||
				(targetc == '「') ||
				(targetc == '」') ||
				(targetc == '【') ||
				(targetc == '】') ||
				(targetc == '→') ||	// ネットワーク→状態ON
				(targetc == '／') ||
				(targetc == '/') ||
				(targetc == '　')
			) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 最初の括弧・スラッシュ等の符号以降をカットする
	 * @param targetstr 元の文字列
	 * @return 符号カット済み文字列 空になったときは空文字でなくnull
	 */
	private String cutSignChars(String targetstr) {
		if (targetstr == null) {
			return targetstr;
		}

		// 日本語記号　括弧以外にスラッシュ、全角スペースも
		String[] signwords = { "(",")","[","]","（","）","「","」","【","】","→","／","/","　" };

		// 最初に現れる符号の位置を探す
		int pos = targetstr.indexOf(signwords[0]);
		for(int i = 1; i < signwords.length; i++) {
			int pos2 = targetstr.indexOf(signwords[i]);
			if ((pos2 != -1) &&
				((pos == -1) ||
				(pos2 < pos))) {
				pos = pos2;
			}
		}
		// 先頭が符号のときは切らない
		if (pos > 0) {
			targetstr = targetstr.substring(0, pos);
		}

		if (targetstr.length() == 0) {
			return null;	 // なにもなくなった
		}

		return targetstr;
	}

	/**
	 * キーワードの直後に名詞が続くか検索
	 * @param nowpart 現在のパーツ
	 * @param targetword 対象文字列
	 * @param nextpart 次のパーツ なければnull
	 * @return true:直後が名詞 false:それ以外
	 */
	private boolean isNounPartsWord(KNPParts nowpart, String targetword,KNPParts nextpart) {
		String nowtype;
		Iterator<String> witer = nowpart.getWordParts().iterator();
		Iterator<String> titer = nowpart.getWordPartTypes().iterator();
		while (witer.hasNext() == true) {
			String nowword = witer.next();
			nowtype = titer.next();
			// Only the first morpheme ending with the keyword is checked; its next morpheme is
			// taken from this part or, at the end, from the first morpheme of nextpart.
			if (nowword.endsWith(targetword) == false) {
				continue;
			}
			// 次の語の品詞を取得する
			String nexttype = null;
			if (witer.hasNext() == true) {
				nexttype = titer.next();
			} else if (nextpart != null){
				nexttype = nextpart.getWordPartTypes().get(0);
			}

			if ((nexttype != null) &&
				(nexttype.equals("名詞") == true)) {
				return true;
			}
			break;
		}
		return false;
	}

}
