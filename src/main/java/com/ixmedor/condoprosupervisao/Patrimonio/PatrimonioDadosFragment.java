/*
 * Collects the identification data of one patrimônio (asset) for the host's multi-step flow, for
 * both a new asset and an edit. newInstance packs the lookup lists into the arguments, onCreate
 * reads them back, and onCreateView binds the views and fills every adapter before choosing a
 * header mode. The ModeloCabecalho mode decides which sections show and what the advance button
 * does: NOVO offers only the reference search, picking a reference moves to REFERENCIA, and
 * skipping it moves to TIPO. Listeners keep patrimonio, tipo, item and ambiente up to date; the
 * advance click validates the form, copies it into patrimonio and passes it to the host's
 * IPatrimonioDados.AvancarClick.
 */
package com.ixmedor.condoprosupervisao.Patrimonio;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixmedor.condoprosupervisao.Ferramentas.ClearableAutoCompleteTextView;
import com.ixmedor.condoprosupervisao.Ferramentas.CustomToast;
import com.ixmedor.condoprosupervisao.Ferramentas.Loading;
import com.ixmedor.condoprosupervisao.Interfaces.IPatrimonioDados;
import com.ixmedor.condoprosupervisao.Patrimonio.Cadastro.NovoPatrimonioActivity;
import com.ixmedor.condoprosupervisao.Patrimonio.Editar.EditarPatrimonioActivity;
import com.ixmedor.condoprosupervisao.R;
import com.ixmedor.condoprosupervisao.Unidade.Unidade;
import com.ixmedor.condoprosupervisao.Usuario.Usuario;

import java.util.ArrayList;
import java.util.List;

public class PatrimonioDadosFragment extends Fragment {
	/**
	 * Argument key for the ModeloCabecalho passed to newInstance.
	 */
	public static final String TAG_MODELO = "TAG_MODELO";
	/**
	 * Layout modes applied by MostrarCabeçalho, which switches on the constant itself.
	 */
	public enum ModeloCabecalho {
		REFERENCIA(0),
		TIPO(1),
		NOVO(2),
		EDITAR(3);
		private int modelo;
		ModeloCabecalho(int cor) {
			modelo = cor;
		}
		public int getModelo() {
			return modelo;
		}

	}
	public static final String TAG = "PatrimonioDadosFragment";
	/**
	 * Current mode, recorded by MostrarCabeçalho; AvancarSemReferencia and the reference click
	 * read it so an EDITAR screen keeps its mode.
	 */
	public ModeloCabecalho modeloCabecalho;
	/**
	 * The attached host activity, set in onAttach and cleared in onDetach; the advance click
	 * reports the finished patrimonio through it.
	 */
	private IPatrimonioDados mListener;
	private Spinner vinculo_sp, tipo_sp;
	private ClearableAutoCompleteTextView ref_busca, ambiente_sp;
	private EditText pat_nome, pat_familia, serie, marca, local, ativo, patrimonio_detalhes;
	private ImageView img;
	private Button avancar_dados_bt;
	private LinearLayout expandable, ref_layout, tipo_layout, nome_layout, dados_adicionais;
	private CheckedTextView pat_identificacao;
	private CustomToast toast;
	private ArrayList<PatrimonioVinculo> patrimonioVinculos;
	private ArrayList<PatrimonioTipo> ambientes, tipos;
	private ArrayList<PatrimonioRefTipo> refTipos;
	/**
	 * Current filtered references that back the reference autocomplete; it starts empty, so the
	 * dropdown lists nothing until a filter has run.
	 */
	private ArrayList<PatrimonioItem> patrimonioItems, ref_filtrada = new ArrayList<>(0);
	private Patrimonio patrimonio;
	private Loading loading;
	/**
	 * tipo is the chosen type: seeded from an edited patrimonio, then replaced by the type spinner
	 * or by a picked reference. ambiente is set only by a click in the ambiente dropdown.
	 */
	private PatrimonioTipo tipo, ambiente;
	/**
	 * Chosen reference; the advance click accepts the reference text only if it equals this item's
	 * description.
	 */
	private PatrimonioItem item;

	/**
	 * Variant for a new asset: no Patrimonio.TAG entry is stored, so onCreate leaves patrimonio
	 * null and onCreateView creates an empty one. The usuario goes under Unidade.TAG, and onCreate
	 * does not read it back.
	 */
	public static PatrimonioDadosFragment newInstance(ArrayList<PatrimonioVinculo> patrimonioVinculo, ArrayList<PatrimonioTipo> ambientes, ArrayList<PatrimonioTipo> tipos, ArrayList<PatrimonioRefTipo> refTipos, ArrayList<PatrimonioItem> patrimonioItem, ModeloCabecalho modeloCabecalho, Usuario usuario) {
		PatrimonioDadosFragment fragment = new PatrimonioDadosFragment();
		Bundle args = new Bundle();
		args.putSerializable("PatrimonioVinculo", patrimonioVinculo);
		args.putSerializable(PatrimonioTipo.TAG, ambientes);
		args.putSerializable(PatrimonioTipo.TAG_TIPO, tipos);
		args.putSerializable("PatrimonioRefTipo", refTipos);
		args.putSerializable(PatrimonioItem.TAG, patrimonioItem);
		args.putSerializable(TAG_MODELO, modeloCabecalho);
		args.putSerializable(Unidade.TAG, usuario);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Variant for editing: also stores the existing patrimonio, whose type seeds tipo in onCreate.
	 */
	public static PatrimonioDadosFragment newInstance(Patrimonio patrimonio, ArrayList<PatrimonioVinculo> patrimonioVinculo, ArrayList<PatrimonioTipo> ambientes, ArrayList<PatrimonioTipo> tipos, ArrayList<PatrimonioRefTipo> refTipos, ArrayList<PatrimonioItem> patrimonioItem, ModeloCabecalho modeloCabecalho, Usuario usuario) {
		PatrimonioDadosFragment fragment = new PatrimonioDadosFragment();
		Bundle args = new Bundle();
		args.putSerializable(Patrimonio.TAG, patrimonio);
		args.putSerializable("PatrimonioVinculo", patrimonioVinculo);
		args.putSerializable(PatrimonioTipo.TAG, ambientes);
		args.putSerializable(PatrimonioTipo.TAG_TIPO, tipos);
		args.putSerializable("PatrimonioRefTipo", refTipos);
		args.putSerializable(PatrimonioItem.TAG, patrimonioItem);
		args.putSerializable(TAG_MODELO, modeloCabecalho);
		args.putSerializable(Unidade.TAG, usuario);
		fragment.setArguments(args);
		return fragment;
	}
	public PatrimonioDadosFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		loading = new Loading(getActivity(), Loading.TIPO_BG.MEIO_TRANSPARENTE);
		loading.showLoading();
		if (args != null) {
			patrimonioVinculos = (ArrayList<PatrimonioVinculo>) args.getSerializable("PatrimonioVinculo");
			ambientes = (ArrayList<PatrimonioTipo>) args.getSerializable(PatrimonioTipo.TAG);
			tipos = (ArrayList<PatrimonioTipo>) args.getSerializable(PatrimonioTipo.TAG_TIPO);
			refTipos = (ArrayList<PatrimonioRefTipo>) args.getSerializable("PatrimonioRefTipo");
			patrimonio = (Patrimonio) args.getSerializable(Patrimonio.TAG);
			// tipo is set here only when editing. For a new asset it stays null until the type
			// spinner reports a selection or a reference is picked, and MostrarIdentificacao
			// dereferences it.
			if (patrimonio != null) {
				tipo = new PatrimonioTipo(patrimonio.getTipo(), patrimonio.getTipoDesc());
			}
			patrimonioItems = (ArrayList<PatrimonioItem>) args.getSerializable(PatrimonioItem.TAG);
			modeloCabecalho = (ModeloCabecalho) args.getSerializable(TAG_MODELO);
		}

		toast = new CustomToast(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// LoadView must run first because every later call uses the bound views. The adapters are
		// filled before MostrarCabeçalho and AddPatrimonio, since those select entries by index.
		// The header shows step 1 of 2.
		View view = inflater.inflate(R.layout.fragment_patrimonio_dados, container, false);
		LoadView(view);
		UpdateCabecalhoVoltar(getActivity(), view, R.string.cad_passo3, 1, 2);
		AddTipos(tipos);
		AddReferencias(patrimonioItems);
		AddAmbientes(ambientes);
		AddVinculados(patrimonioVinculos);
		MostrarCabeçalho(modeloCabecalho);
		if(patrimonio != null) {
			AddPatrimonio(patrimonio);
			// Rebuilds the stored reference as item. An id below 1 means the asset has no
			// reference: the type spinner is shown and moved to each equal type, so the last match
			// stays. Otherwise the reference implies the type and the picker is hidden.
			item = new PatrimonioItem(patrimonio.getReferencia(), patrimonio.getReferenciaDesc(), patrimonio.getGrupo());
			if(item.getId() < 1) {
				for(int i = 0; i < tipos.size(); i++) {
					if(tipos.get(i).equals(tipo)) {
						tipo_sp.setSelection(i);
					}
				}
				tipo_layout.setVisibility(View.VISIBLE);
			} else {
				tipo_layout.setVisibility(View.GONE);
			}
		} else {
			// New asset: an empty Patrimonio that the listeners and the advance click fill in.
			patrimonio = new Patrimonio();
		}
		// The identification label opens and closes the collapsible section.
		pat_identificacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleExpandable();
			}
		});
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The loading overlay opened in onCreate is hidden once the view exists.
		loading.hideLoading();
	}

	/**
	 * Button handler for NOVO mode, which lets the user continue without choosing a reference.
	 */
	public View.OnClickListener getAvancarSemReferenciaClickListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AvancarSemReferencia();
			}
		};
		return onClickListener;
	}

	/**
	 * Reveals the type picker and hides img, and moves the reference field's cursor to the start.
	 * Outside edit mode it switches to TIPO, whose MudarBotaoAvancar makes the button run the
	 * validated advance.
	 */
	public void AvancarSemReferencia() {
		tipo_layout.setVisibility(View.VISIBLE);
		ref_busca.setSelection(0);
		img.setVisibility(View.GONE);
		if (modeloCabecalho != ModeloCabecalho.EDITAR)
			MostrarCabeçalho(ModeloCabecalho.TIPO);
	}

	/**
	 * The validated advance. If the reference section is visible, its text must equal the picked
	 * item's description exactly. Typed text that was not chosen from the list gets the error
	 * background and a toast, and the step stops.
	 */
	public View.OnClickListener getAvancarClickListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PreenchidosCorretamente()) {
					patrimonio.setDescricao(pat_nome.getText().toString());
					if (ref_layout.getVisibility() == View.VISIBLE) {
						if(ref_busca.getText().toString().equals(item.getDescricao())) {
							ref_busca.setBackgroundResource(R.drawable.input);
							patrimonio.setReferencia(item.getId());
							patrimonio.setReferenciaDesc(item.getDescricao());
						} else {
							ref_busca.setBackgroundResource(R.drawable.input_erro);
							toast.ToastCancel("Selecione um item na lista de referências");
							return;
						}
					}
					patrimonio.setDetalhes(patrimonio_detalhes.getText().toString());
					patrimonio.setGrupo(pat_familia.getText().toString());
					// A negative controle marks "no parent": controle -1 leaves controlePai as it
					// was, while 5 sets it to 5.
					int controle = ((PatrimonioVinculo)vinculo_sp.getSelectedItem()).getControle();
					if(controle > -1)
						patrimonio.setControlePai(controle);
					// The extra fields are copied only while their section is shown, which
					// isPatrimonioSimples decides from the type name.
					if(dados_adicionais.getVisibility() == View.VISIBLE) {
						patrimonio.setSerie(serie.getText().toString());
						patrimonio.setMarca(marca.getText().toString());
						patrimonio.setLocal(local.getText().toString());
						patrimonio.setAtivo_Fixo(ativo.getText().toString());
						// The ambiente picked from the dropdown; none picked leaves it unchanged.
						if(ambiente != null)
							patrimonio.setAmbiente(ambiente.getControle());
					}
					// Only reached when validation and the reference check pass.
					mListener.AvancarClick(patrimonio);
				}
			}
		};
		return onClickListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement IPatrimonioDados; the cast failure is rethrown with a
			// message naming the activity.
			mListener = (IPatrimonioDados) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IPatrimonioDados");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The host reference ends with the attachment; the advance click dereferences mListener,
		// so it depends on the fragment being attached.
		mListener = null;
	}

	/**
	 * Binds every widget field from the inflated layout; it is called once per onCreateView.
	 */
	private void LoadView(View view) {
		vinculo_sp = (Spinner) view.findViewById(R.id.vinculo_sp);
		pat_nome = (EditText) view.findViewById(R.id.patrimonio_nome);
		pat_familia = (EditText) view.findViewById(R.id.patrimonio_familia);
		pat_identificacao = (CheckedTextView) view.findViewById(R.id.patrimonio_identificacao);
		avancar_dados_bt = (Button) view.findViewById(R.id.avancar_dados_bt);
		ambiente_sp = (ClearableAutoCompleteTextView) view.findViewById(R.id.ambiente_sp);
		patrimonio_detalhes = (EditText) view.findViewById(R.id.patrimonio_detalhes);
		serie = (EditText) view.findViewById(R.id.patrimonio_num_serie);
		marca = (EditText) view.findViewById(R.id.patrimonio_marca);
		local = (EditText) view.findViewById(R.id.patrimonio_local);
		ativo = (EditText) view.findViewById(R.id.patrimonio_num_ativo_fixo);
		ref_busca = (ClearableAutoCompleteTextView) view.findViewById(R.id.ref_busca);
		expandable = (LinearLayout) view.findViewById(R.id.expandable);
		ref_layout = (LinearLayout) view.findViewById(R.id.ref_layout);
		tipo_layout = (LinearLayout) view.findViewById(R.id.tipo_layout);
		nome_layout = (LinearLayout) view.findViewById(R.id.nome_layout);
		dados_adicionais = (LinearLayout) view.findViewById(R.id.dados_adicionais);
		tipo_sp = (Spinner) view.findViewById(R.id.tipo_sp);
		img = (ImageView) view.findViewById(R.id.img);
	}

	/**
	 * Returns true when it collapses and false when it expands. Collapsing fades alpha to 0 over
	 * 300 ms and sets GONE only when the animation ends. Expanding makes the section visible
	 * before fading it in. It also clears the animator listener so a pending collapse listener
	 * cannot hide the section again.
	 */
	public boolean ToggleExpandable() {
		if (expandable.getVisibility() == View.VISIBLE) {
			expandable.animate().setInterpolator(new LinearInterpolator())
					.setDuration(300).alpha(0.0f)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							expandable.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					}).start();
			pat_identificacao.setChecked(false);
			return true;
		} else {
			expandable.setVisibility(View.VISIBLE);
			expandable.animate().setInterpolator(new LinearInterpolator())
					.setDuration(300).alpha(1.0f)
					.setListener(null).start();
			pat_identificacao.setChecked(true);
			return false;
		}
	}

	/**
	 * Checks the rules in order, and the first one that fails shows its toast and returns false.
	 * The name must be 1–100 characters, the type id must not be negative, the group must be at
	 * most 30, series, brand and location at most 50 each, and fixed asset at most 10. For
	 * example, a 101-character name fails here even if the group is also too long. The type is
	 * read from patrimonio, not from the spinner.
	 */
	protected boolean PreenchidosCorretamente() {
		if (pat_nome.getText().length() < 1 || pat_nome.getText().length() > 100) {
			toast.ToastCancel("O nome do patrimônio deve ter entre 1 e 100 dígitos");
			return false;
		} else if(patrimonio.getTipo() < 0) {
			toast.ToastCancel("Tipo de patrimônio inválido");
			return false;
		} else if (pat_familia.getText().toString().length() > 30) {
			toast.ToastCancel("O grupo deve ter no máximo 30 dígitos");
			return false;
		} else if (serie != null && serie.getText().length() > 50) {
			toast.ToastCancel("O número de série deve ter no máximo 50 dígitos");
			return false;
		} else if (marca != null && marca.getText().length() > 50) {
			toast.ToastCancel("A marca ter no máximo 50 dígitos");
			return false;
		} else if (local != null && local.getText().length() > 50) {
			toast.ToastCancel("O local deve ter no máximo 50 dígitos");
			return false;
		} else if (ativo != null && ativo.getText().length() > 10) {
			toast.ToastCancel("O número ativo fixo ter no máximo 10 dígitos");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes the step title and the formatted step counter, for example passo_atual 1 and
	 * passo_total 2 for this fragment.
	 */
	public static void UpdateCabecalhoVoltar(Context context, View view, int passo, int passo_atual, int passo_total) {
		TextView passo_str = (TextView) view.findViewById(R.id.passo_atual);
		TextView passo_number = (TextView) view.findViewById(R.id.passo_num);
		passo_str.setText(context.getString(passo));
		passo_number.setText(context.getString(R.string.passo_num, passo_atual, passo_total));
	}

	/**
	 * Stores the mode and sets section visibility. REFERENCIA also runs MostrarIdentificacao,
	 * which needs a non-null tipo. NOVO shows only the reference search and makes the button skip
	 * the reference. REFERENCIA, TIPO and EDITAR install the validated advance; EDITAR shows
	 * everything expanded and picks the extra section from the stored type description.
	 */
	public void MostrarCabeçalho(ModeloCabecalho modelo) {
		modeloCabecalho = modelo;
		switch (modelo) {
			case REFERENCIA:
				nome_layout.setVisibility(View.VISIBLE);
				tipo_layout.setVisibility(View.GONE);
				ref_layout.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				MostrarIdentificacao();
				MudarBotaoAvancar();
				break;
			case TIPO:
				nome_layout.setVisibility(View.VISIBLE);
				tipo_layout.setVisibility(View.VISIBLE);
				ref_layout.setVisibility(View.GONE);
				MudarBotaoAvancar();
				break;
			case NOVO:
				nome_layout.setVisibility(View.GONE);
				tipo_layout.setVisibility(View.GONE);
				ref_layout.setVisibility(View.VISIBLE);
				dados_adicionais.setVisibility(View.GONE);
				pat_identificacao.setVisibility(View.GONE);
				expandable.setVisibility(View.GONE);
				avancar_dados_bt.setText(R.string.avancar_sem_ref);
				avancar_dados_bt.setOnClickListener(null);
				avancar_dados_bt.setOnClickListener(getAvancarSemReferenciaClickListener());
				break;
			case EDITAR:
				nome_layout.setVisibility(View.VISIBLE);
				tipo_layout.setVisibility(View.VISIBLE);
				ref_layout.setVisibility(View.VISIBLE);
				pat_identificacao.setVisibility(View.VISIBLE);
				expandable.setVisibility(View.VISIBLE);
				expandable.setAlpha(1.0f);
				img.setVisibility(View.GONE);
				pat_identificacao.setChecked(true);
				MudarBotaoAvancar();
				if(isPatrimonioSimples(patrimonio.getTipoDesc()))
					dados_adicionais.setVisibility(View.GONE);
				else
					dados_adicionais.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Shows the extra data section unless tipo names a simple type, copies tipo into patrimonio,
	 * and shows the identification label.
	 */
	public void MostrarIdentificacao() {
		if(isPatrimonioSimples(tipo.getNome()))
			dados_adicionais.setVisibility(View.GONE);
		else
			dados_adicionais.setVisibility(View.VISIBLE);
		patrimonio.setTipo(tipo.getId());
		patrimonio.setTipoDesc(tipo.getNome());
		pat_identificacao.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the button text and handler with the validated advance.
	 */
	public void MudarBotaoAvancar() {
		avancar_dados_bt.setText(R.string.avancar);
		avancar_dados_bt.setOnClickListener(null);
		avancar_dados_bt.setOnClickListener(getAvancarClickListener());
	}

	/**
	 * The advance click casts the selected entry of this spinner to PatrimonioVinculo.
	 */
	public void AddVinculados(ArrayList<PatrimonioVinculo> data) {
		ArrayAdapter<PatrimonioVinculo> adapter = new ArrayAdapter<PatrimonioVinculo>(getActivity(), R.layout.selectbox_textview, data);
		vinculo_sp.setAdapter(adapter);
	}

	/**
	 * Only a click on a dropdown entry updates ambiente; typing text alone leaves the previous
	 * choice.
	 */
	public void AddAmbientes(ArrayList<PatrimonioTipo> data) {
		ambiente_sp.setAdapter(new ArrayAdapter(getActivity(), R.layout.selectbox_textview, data));
		ambiente_sp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ambiente = (PatrimonioTipo) parent.getItemAtPosition(position);
			}
		});
	}

	/**
	 * Choosing a type updates tipo and patrimonio, then MostrarIdentificacao rewrites the same
	 * values and toggles the extra section.
	 */
	public void AddTipos(ArrayList<PatrimonioTipo> data) {
		if (tipo_sp != null) {
			tipo_sp.setAdapter(new ArrayAdapter(getActivity(), R.layout.selectbox_textview, data));
			tipo_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					tipo = (PatrimonioTipo) tipo_sp.getSelectedItem();
					patrimonio.setTipo(tipo.getId());
					patrimonio.setTipoDesc(tipo.getNome());
					MostrarIdentificacao();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
		}
	}

	/**
	 * The adapter ignores its own backing list: count, position and items all come from
	 * ref_filtrada. The full list data serves only as the source for filtering. Filter runs
	 * performFiltering on a worker thread and publishResults on the UI thread.
	 */
	public void AddReferencias(final ArrayList<PatrimonioItem> data) {
		if (ref_busca != null) {
			ref_busca.setAdapter(new ArrayAdapter<PatrimonioItem>(getActivity(), R.layout.selectbox_textview, data) {
				@Override
				public int getCount() {
					return ref_filtrada.size();
				}

				@Override
				public int getPosition(PatrimonioItem item) {
					return ref_filtrada.indexOf(item);
				}

				@Override
				public PatrimonioItem getItem(int position) {
					return ref_filtrada.get(position);
				}

				@Override
				public Filter getFilter() {
					Filter filter = new Filter() {
						@Override
						protected FilterResults performFiltering(CharSequence constraint) {
							FilterResults filterResults = new FilterResults();
							if (constraint != null) {
								List filtrado = FiltrarBusca(data, constraint);

								// ref_filtrada is refilled in place rather than replaced, in
								// publishResults on the UI thread, so the adapter methods above
								// see the new results once notifyDataSetChanged is called. A null
								// constraint leaves the previous results in ref_filtrada and
								// reports a count of 0.
								filterResults.values = filtrado;
								filterResults.count = filtrado.size();
							}

							return filterResults;
						}

						@Override
						protected void publishResults(CharSequence constraint, FilterResults results) {
							if (results != null) {
								if (results.values != null) {
									ref_filtrada.clear();
									ref_filtrada.addAll((List<PatrimonioItem>) results.values);
								}
								notifyDataSetChanged();
							}
						}
					};
					return filter;
				}
			});

			// position indexes ref_filtrada, matching the adapter's getItem. An entry with id
			// below 1 acts as "no reference". Otherwise its name and family fill the form and its
			// type is looked up across refTipos. There is no break, so the last group that
			// contains the item wins, and if none does, tipo is unchanged.
			ref_busca.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HideKeyboard(getActivity());
					img.setVisibility(View.GONE);
					item = ref_filtrada.get(position);
					if(item.getId() < 1) {
						AvancarSemReferencia();
					} else {
						pat_nome.setText(item.getDescricao());
						pat_familia.setText(item.getFamilia());
						for (PatrimonioRefTipo tipoRef : refTipos) {
							if (tipoRef.getItems().contains(item)) {
								tipo = tipoRef.getTipo();
								tipo_sp.setPrompt(tipo.getNome());
								patrimonio.setTipo(tipo.getId());
								patrimonio.setTipoDesc(tipo.getNome());
							}
						}
						tipo_layout.setVisibility(View.GONE);
						if (modeloCabecalho != ModeloCabecalho.EDITAR)
							MostrarCabeçalho(ModeloCabecalho.REFERENCIA);
					}
				}
			});
		}

	}

	/**
	 * Case-insensitive substring match on each item's toString. For example, the search "OMB"
	 * keeps "Bomba". An empty search keeps every item, since every string contains "".
	 */
	private List<PatrimonioItem> FiltrarBusca(ArrayList<PatrimonioItem> data, CharSequence search) {
		ArrayList<PatrimonioItem> searchResult = new ArrayList();
		int tam = data.size();
		for (int i = 0; i < tam; i++) {
			String object = data.get(i).toString();
			if (object.toLowerCase().contains(search.toString().toLowerCase()))
				searchResult.add(data.get(i));
		}

		return searchResult;
	}

	/**
	 * Fills the form from an existing asset. The first type with an equal id and the first vínculo
	 * with an equal controle are selected. The ambiente text is set with filtering disabled, and
	 * the ambiente field is not set, so the stored ambiente survives unless the user clicks a new
	 * one.
	 */
	public void AddPatrimonio(Patrimonio patrimonio) {
		pat_nome.setText(patrimonio.getDescricao());
		serie.setText(patrimonio.getSerie());
		local.setText(patrimonio.getLocal());
		marca.setText(patrimonio.getMarca());
		ativo.setText(patrimonio.getAtivo_Fixo());
		pat_familia.setText(patrimonio.getGrupo());
		patrimonio_detalhes.setText(patrimonio.getDetalhes());
		for(int i = 0, tam = tipos.size(); i < tam; i++) {
			if(tipos.get(i).getId() == patrimonio.getTipo()) {
				tipo_sp.setSelection(i);
				break;
			}
		}
		for(int i = 0, tam = ambientes.size(); i < tam; i++) {
			if(ambientes.get(i).getControle() == patrimonio.getAmbiente()) {
				ambiente_sp.setText(ambientes.get(i).toString(), false);
				break;
			}
		}
		for(int i = 0, tam = patrimonioVinculos.size(); i < tam; i++) {
			if(patrimonioVinculos.get(i).getControle() == patrimonio.getControlePai()) {
				vinculo_sp.setSelection(i);
				break;
			}
		}
		ref_busca.setText(patrimonio.getReferenciaDesc());
	}

	/**
	 * Starts a fresh patrimonio and blanks the text fields, and moves the three selectors back to
	 * their first entry.
	 */
	public void LimparCampos() {
		patrimonio = new Patrimonio();
		pat_nome.setText("");
		ref_busca.setText("");
		serie.setText("");
		marca.setText("");
		local.setText("");
		ativo.setText("");
		pat_familia.setText("");
		patrimonio_detalhes.setText("");
		tipo_sp.setSelection(0);
		ambiente_sp.setSelection(0);
		vinculo_sp.setSelection(0);
	}

	/**
	 * Exact, case-sensitive comparison against the two type names whose assets have no extra data
	 * section.
	 */
	public boolean isPatrimonioSimples(String nome) {
		if(nome.equals("Ambiente") || nome.equals("Mão de obra"))
			return true;
		return false;
	}
	/**
	 * Hides the keyboard only when the host is one of the two patrimônio activities; any other
	 * host is left alone.
	 */
	public void HideKeyboard(Context context) {
		if(context instanceof NovoPatrimonioActivity)
			((NovoPatrimonioActivity)context).HideKeyboard(getView());
		if(context instanceof EditarPatrimonioActivity)
			((EditarPatrimonioActivity)context).HideKeyboard(getView());
	}
}
